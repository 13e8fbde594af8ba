/*
 * A frame layout that, while a proxy view is set, sends every touch event to that view. Before
 * each measure pass it gives its first child equal left and right margins, so the child's width
 * keeps the screen's aspect ratio at this container's height.
 */
package com.prisario.music.view;

import app.util.ScreenUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class ThemeViewPagerContainer extends FrameLayout {

    private View touchProxyView;

    public ThemeViewPagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeViewPagerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchProxyView != null) {
            // While a proxy is set, this container's own children get no touch events, and the
            // proxy's result is returned as this view's result.
            return touchProxyView.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() > 0) {
            int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
            int[] screenSize = ScreenUtils.getScreenSize(getContext(), false, false);
            int screenWidth = screenSize[0];
            int screenHeight = screenSize[1];
            float scaleRatio = (float) screenWidth / screenHeight;
            // Example: a 1080 by 2160 screen gives a ratio of 0.5. In a 1000 by 1200 container the
            // child should be 600 wide, so offset is (1000 - 600) / 2 = 200 on each side. A
            // container narrower than that target width yields negative margins.
            int offset = (viewWidth - (int) (viewHeight * scaleRatio)) / 2;
            FrameLayout.LayoutParams layoutParams = (LayoutParams) getChildAt(0).getLayoutParams();
            layoutParams.leftMargin = offset;
            layoutParams.rightMargin = offset;
        }
        // The margins are written before super.onMeasure, so this same pass already measures the
        // child with them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setTouchProxyView(View touchProxyView) {
        this.touchProxyView = touchProxyView;
    }
}
