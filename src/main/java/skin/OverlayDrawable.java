/*
 * Wraps a picture drawable and paints one flat colour over its bounds after the picture is drawn.
 * The wrapped drawable takes this drawable's bounds, alpha and colour filter. The overlay colour
 * is set on its own and gets none of them.
 */
package skin;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A drawable with a colour laid over it, to darken or lighten a background picture.
 */
public class OverlayDrawable extends Drawable {
    private final Drawable drawable;
    /**
     * Starts at 0, fully transparent, so drawing it over the picture changes nothing until a
     * colour is set.
     */
    private int overlayColor;

    public OverlayDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
        // Asks the host to redraw, so a new colour shows without any other trigger.
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (drawable != null) {
            drawable.setBounds(bounds);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable != null) {
            drawable.draw(canvas);
        }
        // Without the clip, drawColor would fill the canvas's whole clip area, beyond this
        // drawable's bounds; save and restore hand the original clip back to whatever draws next.
        canvas.save();
        canvas.clipRect(getBounds());
        canvas.drawColor(overlayColor);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (drawable != null) {
            drawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return drawable == null ? PixelFormat.TRANSLUCENT : drawable.getOpacity();
    }
}
