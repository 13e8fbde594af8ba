/*
 * Rounds the image's corners by erasing them rather than by clipping. onSizeChanged builds one
 * even-odd path from a rounded rectangle and a plain rectangle over the padded content area, so
 * only the four corner slivers between the two shapes count as inside. draw renders the image into
 * an offscreen layer, paints that path with DST_OUT to make the slivers transparent, and then
 * restores the layer.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.res.values.Styleable;

/**
 * 镂空图片
 */
public class CustomRoundAngleImageView2 extends AppCompatImageView {
    private int radiusX = 10;
    private int radiusY = 10;
    private Paint paint;
    private Path path;

    public CustomRoundAngleImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomRoundAngleImageView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.CustomRoundAngleImageView2);
            // Index 1 holds the corner radius and both radii take it; when it is absent, the
            // fallback is the raw 10 pixels, not scaled by density.
            radiusX = typedArray.getDimensionPixelSize(1, radiusX);
            radiusY = radiusX;
            typedArray.recycle();
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            radiusX = (int) (radiusX * density);
            radiusY = (int) (radiusY * density);
        }

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        // DST_OUT keeps the destination only where the source is transparent, so the opaque white
        // sets how fully pixels are erased, not a visible color.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
    }

    @Override
    public void draw(Canvas canvas) {
        // The layer keeps the erase within this view's own pixels; without it DST_OUT would also
        // cut through whatever was drawn behind the view.
        int sc = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        canvas.drawPath(path, paint);
        canvas.restoreToCount(sc);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        RectF rectF = new RectF(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        path.reset();
        path.addRoundRect(rectF, radiusX, radiusY, Path.Direction.CCW);
        // With a 100 x 100 view and radius 10, each corner's 10 x 10 square minus its quarter
        // circle is covered once and gets filled; everything else is covered twice and stays
        // empty.
        path.addRect(rectF, Path.Direction.CCW);
    }
}
