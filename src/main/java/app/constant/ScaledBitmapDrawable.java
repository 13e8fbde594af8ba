/*
 * Draws one bitmap fitted to its bounds, with an optional solid color painted over it. The scale
 * and offset are worked out into a Matrix only when the bounds change. draw then replays that
 * matrix, clipped to the bounds, so a drawable never given bounds draws with the identity matrix.
 */
package app.constant;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 对图片进行缩放
 */
public class ScaledBitmapDrawable extends Drawable {
    private Bitmap bitmap;
    private Matrix matrix;
    private int overlayColor;
    private ImageView.ScaleType scaleType;

    private Paint paint;

    public ScaledBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.matrix = new Matrix();
        this.scaleType = ImageView.ScaleType.CENTER_CROP;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // The clip is needed because CENTER_CROP scales the bitmap past the bounds on one axis.
        // save and restore keep that clip from affecting later drawing on the same canvas.
        canvas.clipRect(this.getBounds());
        Bitmap bitmap = this.bitmap;
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, this.matrix, paint);
        }
        // Drawn after the bitmap so the color lies over it. Zero, which is fully transparent, is
        // skipped.
        if (overlayColor != 0) {
            canvas.drawColor(overlayColor);
        }
        canvas.restore();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent since the bitmap, the overlay or the paint alpha may leave
        // pixels see-through.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Reset first so a null bitmap leaves an identity matrix instead of the previous bounds'
        // scale.
        matrix.reset();
        if (bitmap == null) {
            return;
        }
        int intrinsicHeight = bitmap.getHeight();
        int intrinsicWidth = this.bitmap.getWidth();
        ImageView.ScaleType scaleType = this.scaleType;
        float dy;
        float dx;
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            dx = 0.0F;
            dy = 0.0F;
            float scale;
            // Compares aspect ratios by cross-multiplying instead of dividing. A bitmap wider than
            // the bounds is scaled to their height and centered horizontally; any other is scaled
            // to their width and centered vertically. Example: 1000x500 into 400x400 gives scale
            // 0.8, an image 800 wide, and dx = -200.
            if (intrinsicWidth * bounds.height() > intrinsicHeight * bounds.width()) {
                scale = (float) bounds.height() / (float) intrinsicHeight;
                dx = (bounds.width() - (float) intrinsicWidth * scale) * 0.5F;
            } else {
                scale = (float) bounds.width() / (float) intrinsicWidth;
                dy = (bounds.height() - (float) intrinsicHeight * scale) * 0.5F;
            }

            matrix.setScale(scale, scale);
            matrix.postTranslate(bounds.left + (int) (dx + 0.5F), bounds.top + (int) (dy + 0.5F));
        } else if (scaleType == ImageView.ScaleType.CENTER) {
            matrix.setTranslate((int) ((bounds.width() - intrinsicWidth) * 0.5F + 0.5F), (int) ((bounds.height() - intrinsicHeight) * 0.5F + 0.5F));
        } else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            if (intrinsicWidth <= bounds.width() && intrinsicHeight <= bounds.height()) {
                // Here dy holds the scale: it is 1 when the bitmap already fits, so the bitmap is
                // only ever shrunk, never enlarged.
                dy = 1.0F;
            } else {
                dy = Math.min((float) bounds.width() / (float) intrinsicWidth, (float) bounds.height() / (float) intrinsicHeight);
            }
            dx = (int) ((bounds.width() - (float) intrinsicWidth * dy) * 0.5F + 0.5F);
            float dy1 = (int) ((bounds.height() - (float) intrinsicHeight * dy) * 0.5F + 0.5F);
            matrix.setScale(dy, dy);
            matrix.postTranslate(dx, dy1);
        }
    }

    @Override
    public void setAlpha(int i) {
        paint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    public ScaledBitmapDrawable(Bitmap bitmap, int overlayColor) {
        this(bitmap);
        this.overlayColor = overlayColor;
    }
}
