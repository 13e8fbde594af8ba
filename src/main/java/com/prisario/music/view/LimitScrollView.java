/*
 * Limits the scroll view's height to a share of the screen width, 40% on tablets and 55%
 * otherwise, passed as AT_MOST so that shorter content stays shorter.
 */
package com.prisario.music.view;

import app.util.ScreenUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class LimitScrollView extends ScrollView {

    public LimitScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float scale;
        if (ScreenUtils.isTablet(getContext())) {
            scale = 0.4f;
            scale = ScreenUtils.getScreenWidth(getContext()) * scale;
        } else {
            scale = 0.55f;
            scale = ScreenUtils.getScreenWidth(getContext()) * scale;
        }
        // On a phone 1080 px wide, for example, the height is at most 594 px, whatever the parent
        // offered.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) scale, MeasureSpec.AT_MOST));
    }
}
