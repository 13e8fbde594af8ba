package app.common;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Solid backgrounds with rounded corners.
 */
public class CornerBackgroundFactory {

    /**
     * A panel laid over the content: the colour with its top corners rounded by radius px.
     */
    public static Drawable createOverlay(int color, int radius) {
        return createTopCorners(color, radius);
    }

    public static Drawable createRounded(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public static Drawable createTopCorners(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        return drawable;
    }
}
