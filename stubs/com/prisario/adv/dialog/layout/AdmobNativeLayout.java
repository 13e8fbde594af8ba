package com.prisario.adv.dialog.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad library's native ad frame (an ad service this build does not have): an
 * empty frame; no ad is ever put in it.
 */
public class AdmobNativeLayout extends FrameLayout {

    public AdmobNativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
