/*
 * A row of dots showing which ViewPager page is selected. setViewPager registers the view as a
 * page-change listener and takes the pager's current page and, when there is an adapter, its page
 * count; onPageSelected then keeps the highlighted dot in step. Dots are drawn as one group
 * centred in the view, with the selected one in its own colour.
 */
package com.prisario.music.view.viewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.res.values.Styleable;

public class CircleIndicator extends View implements ViewPager.OnPageChangeListener {
    private int circleCount;
    private int selectPosition;
    private int circleSize;
    private int circleSpacing;
    private int selectedColor;
    private int unselectedColor;
    private Paint paint;

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.CircleIndicator);
        circleCount = ta.getInt(7, 3);
        selectedColor = ta.getColor(8, Color.WHITE);
        unselectedColor = ta.getColor(11, Color.argb(128, 255, 255, 255));
        circleSize = ta.getDimensionPixelSize(9, 12);
        circleSpacing = ta.getDimensionPixelSize(10, 16);
        ta.recycle();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    private int getCircleWidth() {
        // Dot group width; e.g. 3 dots of 12 px with 16 px spacing gives 36 + 32 = 68.
        return (circleSize * circleCount) + ((circleCount - 1) * circleSpacing);
    }

    protected void onDraw(Canvas canvas) {
        // Left edge that centres the group; in a 100 px view with the 68 px group it is 16, so dot
        // centres fall at 22, 50 and 78.
        float paddingLeft = (getWidth() - getCircleWidth()) / 2.0f;

        float circleTop = getHeight() / 2.0f;
        float offset = circleSize / 2.0f;
        for (int i = 0; i < circleCount; i++) {
            paint.setColor(i == selectPosition ? selectedColor : unselectedColor);
            canvas.drawCircle(paddingLeft + offset + ((circleSize + circleSpacing) * i), circleTop, offset, paint);
        }
        Log.e("CircleIndicator", "onDraw mCircleCount:" + circleCount);
        Log.e("CircleIndicator", "onDraw mSelectPosition:" + selectPosition);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            // A wrapped width counts one spacing per dot, so 3 dots give 36 + 48 = 84.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((circleSize * circleCount) + (circleCount * circleSpacing), MeasureSpec.EXACTLY);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            // A wrapped height is one and a half dot sizes, 18 px for 12 px dots.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (circleSize * 1.5f), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setSelectPosition(int position) {
        selectPosition = position;
        postInvalidate();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        postInvalidate();
    }

    public void setUnselectedColor(int color) {
        unselectedColor = color;
        postInvalidate();
    }

    public void setCircleCount(int count) {
        circleCount = count;
        // Layout is requested as well as a redraw, because the measured width depends on the
        // count.
        requestLayout();
        postInvalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(this);
        // The position is set before the count, and the count changes only when the pager already
        // has an adapter.
        setSelectPosition(viewPager.getCurrentItem());
        if (viewPager.getAdapter() != null) {
            setCircleCount(viewPager.getAdapter().getCount());
        }
        Log.e("CircleIndicator", "setViewPager mCircleCount:" + circleCount);
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
        setSelectPosition(position);
    }
}
