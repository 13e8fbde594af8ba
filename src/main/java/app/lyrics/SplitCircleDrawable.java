/*
 * Draws a circle centered in its bounds whose top half is filled with one color and its bottom
 * half with another. This is done by drawing the same circle twice under complementary clip
 * rectangles.
 */
package app.lyrics;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class SplitCircleDrawable extends Drawable {
    private int topColor;
    private int bottomColor;
    private Paint paint;

    public SplitCircleDrawable(int topColor, int bottomColor) {
        this.topColor = topColor;
        this.bottomColor = bottomColor;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The radius is half the shorter side, so in non-square bounds the circle fits inside
        // without touching the longer side's edges.
        float radius = Math.min(bounds.width(), bounds.height()) / 2.0f;
        canvas.save();
        paint.setColor(topColor);
        // save and restore around each clip keep the first half's clip from limiting the second
        // draw.
        canvas.clipRect(bounds.left, bounds.top, bounds.right, bounds.centerY());
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, paint);
        canvas.restore();

        canvas.save();
        paint.setColor(bottomColor);
        canvas.clipRect(bounds.left, bounds.centerY(), bounds.right, bounds.bottom);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
