package com.prisario.music.view.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A banner (its content) that slides down out of sight when closed.
 */
public class SlidingBannerLayout extends FrameLayout {

    public SlidingBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void closeBanner() {
        animate().translationY(getHeight()).withEndAction(() -> setVisibility(GONE)).start();
    }
}
