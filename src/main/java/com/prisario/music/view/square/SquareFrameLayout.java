/*
 * Sizes the frame by a swappable measuring rule: onMeasure hands the offered width and height to
 * the rule and measures the frame and its children with the exact specs it returns.
 */
package com.prisario.music.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame measured by a SquareLayoutHelper rule; square by default.
 */
public class SquareFrameLayout extends FrameLayout {

    /**
     * Type 0 with ratio 1: the height equals the offered width.
     */
    private SquareLayoutHelper.SquareMeasureCallback square = SquareLayoutHelper.create(0, 1f);

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSquare(SquareLayoutHelper.SquareMeasureCallback square) {
        this.square = square;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] specs = square.measure(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(specs[0], specs[1]);
    }
}
