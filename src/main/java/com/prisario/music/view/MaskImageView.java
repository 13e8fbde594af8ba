/*
 * Draws the image and then fills the whole view with maskColor on top of it; the default
 * transparent color leaves the image unchanged.
 */
package com.prisario.music.view;

import app.util.LogUtil;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.res.values.Styleable;

public class MaskImageView extends AppCompatImageView {
    private int maskColor;

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.MaskImageView);
        maskColor = typedArray.getColor(0, Color.TRANSPARENT);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            // Errors while drawing the image are logged instead of thrown, so the mask is still
            // painted.
            LogUtil.error("MaskImageView", e);
        }
        canvas.drawColor(maskColor);
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        // postInvalidate allows the color to be changed from any thread.
        postInvalidate();
    }
}
