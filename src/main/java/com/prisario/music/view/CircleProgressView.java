/*
 * Ring progress indicator: a full track circle, then a progress arc drawn clockwise from 12
 * o'clock, both with one round-capped stroke paint. XML attributes are read once in the
 * constructor. Each setter stores its value and calls postInvalidate, so it may be called from any
 * thread.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.res.values.Styleable;

public class CircleProgressView extends View {
    private int max = 100;
    private int progress;
    private int progressWidth = 4;

    private int progressColor = 0xffffffff;//默认进度颜色
    private int trackColor = 0x80ffffff;//默认背景颜色
    private RectF arcRect;
    private Paint arcPaint;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcRect = new RectF();
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(progressWidth);
        arcPaint.setStyle(Paint.Style.STROKE);

        if (null != attrs) {
            // The TypedArray is read by position in Styleable.circleProgressAttrs, so indices 0
            // to 4 must follow that array's order.
            TypedArray ta = getResources().obtainAttributes(attrs, Styleable.circleProgressAttrs);
            // Each attribute falls back to the field's current default when absent.
            progress = ta.getInt(2, progress);
            max = ta.getInt(1, max);
            progressWidth = ta.getDimensionPixelSize(4, progressWidth);//进度颜色宽度
            trackColor = ta.getColor(0, trackColor);
            progressColor = ta.getColor(3, progressColor);//默认进度颜色
            ta.recycle();
        }
        // Applies the final width to the paint, which was given the default width before the
        // attributes were read.
        setProgressWidth(progressWidth);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        int width = right - left;
        int height = bottom - top;
        // 取宽高中较小的一边作为圆环的正方形区域
        if (width < height) {
            arcRect.set(left, top + (height - width) / 2f, right, top + (height + width) / 2f);
        } else {
            arcRect.set(left + (width - height) / 2f, top, left + (width + height) / 2f, bottom);
        }
        float inset = arcPaint.getStrokeWidth() / 2f;
        // Insetting by half the stroke keeps the whole ring inside the square.
        arcRect.inset(inset, inset);
        arcPaint.setColor(trackColor);
        canvas.drawArc(arcRect, -90, 360, false, arcPaint);
        arcPaint.setColor(progressColor);
        // A max of zero or less draws no progress; the ratio is clamped to 0..1, so 25 of 100
        // sweeps 90 degrees and 150 of 100 draws a full ring.
        float percent = max > 0 ? (float) progress / max : 0.0F;
        percent = Math.max(0.0F, Math.min(percent, 1F));
        canvas.drawArc(arcRect, -90, 360 * percent, false, arcPaint);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Sets the track color instead of the view's background.
        this.trackColor = color;
        postInvalidate();
    }

    public void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    public void setProgressColor(int color) {
        this.progressColor = color;
        postInvalidate();
    }

    public void setProgressWidth(int progressWidth) {
        this.progressWidth = progressWidth;
        arcPaint.setStrokeWidth(progressWidth);
        postInvalidate();
    }


}
