/*
 * Sizes the image by a swappable measuring rule, by default height equal to width; setSquare and
 * setRatio replace the rule and request a new layout, and onMeasure passes the offered sizes to
 * it.
 */
package com.prisario.music.view.square;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view measured by a SquareLayoutHelper rule; square by default.
 */
public class SquareImageView extends AppCompatImageView {

    private SquareLayoutHelper.SquareMeasureCallback square = SquareLayoutHelper.create(0, 1f);

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSquare(SquareLayoutHelper.SquareMeasureCallback square) {
        this.square = square;
        requestLayout();
    }

    /**
     * Keeps the offered width and sets the height to width times ratio: a 300 px width with ratio
     * 0.5 gives 150 px.
     */
    public void setRatio(float ratio) {
        setSquare(SquareLayoutHelper.create(0, ratio));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] specs = square.measure(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(specs[0], specs[1]);
    }
}
