package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.common.ScaleBounceAnimator;

/**
 * The gift entry's icon in the drawer; it bounces to draw the eye when the drawer opens.
 */
public class AppWallSidebarAnimLayout extends FrameLayout {

    public AppWallSidebarAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playAnimation() {
        ScaleBounceAnimator.getInstance().play(this);
    }
}
