/*
 * Draws a subtitle at a point that slides along a straight path, and percent chooses how far
 * along. buildPath runs the path from the title's start near the bottom of the view to the given
 * right and top coordinates, moves it down by the subtitle margin plus half the subtitle's text
 * height, and caches its length and current point. setPercent then only looks up a new point and
 * redraws. buildPath reads viewHeight, so it needs onSizeChanged to have run first, and nothing is
 * drawn until buildPath is called.
 */
package com.prisario.music.view;

import app.util.DensityUtil;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import app.res.values.Styleable;

public class MaskTextView extends View {

    private int titleMarginStart;
    private int titleMarginBottom;
    private int subTitleMarginTop;

    private Path path;

    private String subTitle;

    private String displayedSubTitle;

    private PathMeasure pathMeasure;

    private TextPaint textPaint;

    private float percent;

    private int viewWidth;

    private int viewHeight;

    private float[] pointPos;

    private float pathLength;

    /**
     * Stays 0 until setTitleMarginStart is called, and while it is 0, setSubTitle does not shorten
     * the text.
     */
    private int maxTextWidth;

    public MaskTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.MaskTextView);
        titleMarginStart = typedArray.getDimensionPixelSize(3, DensityUtil.dp2px(context, 25));
        titleMarginBottom = typedArray.getDimensionPixelSize(2, DensityUtil.dp2px(context, 50));

        subTitleMarginTop = typedArray.getDimensionPixelSize(1, DensityUtil.dp2px(context, 12));
        typedArray.recycle();

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(DensityUtil.sp2px(context, 14));
        textPaint.setColor(0x80ffffff);
        textPaint.setTextAlign(Paint.Align.LEFT);

        pointPos = new float[2];
    }

    /**
     * The textPaint parameter is the title's paint and only locates the start point; the subtitle
     * is measured and drawn with the field of the same name.
     */
    public void buildPath(int right, int top, Paint textPaint) {
        path = new Path();
        pathMeasure = new PathMeasure();

        float fingerX = titleMarginStart;
        float fingerY = DensityUtil.baselineOf(textPaint, viewHeight - titleMarginBottom - DensityUtil.getTextHeight(textPaint) / 2f);

        path.moveTo(fingerX, fingerY);
        path.lineTo(right, top);
        Matrix matrix = new Matrix();
        // 按副标题自身字体高度下移
        matrix.postTranslate(0, subTitleMarginTop + DensityUtil.getTextHeight(this.textPaint) / 2f);
        path.transform(matrix);
        pathMeasure.setPath(path, false);
        pathLength = pathMeasure.getLength();
        // For example, a 200 px path at percent 0.25 places the subtitle at the point 50 px along
        // it.
        pathMeasure.getPosTan(pathLength * percent, pointPos, null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!TextUtils.isEmpty(subTitle) && path != null) {
            canvas.drawText(subTitle, pointPos[0], DensityUtil.baselineOf(textPaint, pointPos[1]), textPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    public void setPercent(float percent) {
        this.percent = percent;
        // Before buildPath the value is only stored; buildPath applies it later.
        if (path != null) {
            pathMeasure.getPosTan(pathLength * percent, pointPos, null);
            invalidate();
        }
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        if (maxTextWidth != 0 && !TextUtils.isEmpty(subTitle)) {
            // The shortened text replaces subTitle itself, so the full text is not kept.
            displayedSubTitle = TextUtils.ellipsize(this.subTitle, textPaint, maxTextWidth, TextUtils.TruncateAt.END).toString();
            if (!TextUtils.isEmpty(displayedSubTitle) && !this.subTitle.equals(displayedSubTitle)) {
                this.subTitle = displayedSubTitle;
            }
        }
    }

    public void setTitleMarginBottom(int bottom) {
        // Takes effect only at the next buildPath call.
        titleMarginBottom = bottom;
    }

    public void setTitleMarginStart(int start) {
        titleMarginStart = start;
        // With viewWidth 1080, a start of 75 and density 3, this gives 1080 - 75 - 144 = 861 px;
        // viewWidth is only set once onSizeChanged has run.
        maxTextWidth = viewWidth - titleMarginStart - DensityUtil.dp2px(getContext(), 48);
        if (!TextUtils.isEmpty(subTitle)) {
            displayedSubTitle = TextUtils.ellipsize(this.subTitle, textPaint, maxTextWidth, TextUtils.TruncateAt.END).toString();
        }

        if (!TextUtils.isEmpty(subTitle) && !TextUtils.isEmpty(displayedSubTitle)) {
            if (!subTitle.equals(displayedSubTitle)) {
                subTitle = displayedSubTitle;
            }
        }
    }
}
