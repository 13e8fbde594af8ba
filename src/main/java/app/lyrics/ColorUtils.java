/*
 * Color helpers for lyrics: one picks a color at a given progress along a list of evenly spaced
 * stops, the other builds a rounded horizontal gradient that is mirrored in right-to-left layouts.
 */
package app.lyrics;

import app.util.LayoutDirectionUtil;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class ColorUtils {
    // Linearly interpolates between the evenly spaced color stops of the array
    public static int interpolateColor(int[] colorArray, float progress) {
        float step = 1.0f / ( colorArray.length-1);
        int index = (int) (progress / step);
        if (index < 0)
            return colorArray[0];
        else if (index >= colorArray.length - 1) {
            return colorArray[colorArray.length - 1];
        } else {
            float fraction = (progress - index * step) / step;
            int start = colorArray[index];
            int end = colorArray[index + 1];
            int r = lerp(Color.red(start), Color.red(end), fraction);
            int g = lerp(Color.green(start), Color.green(end), fraction);
            int b = lerp(Color.blue(start), Color.blue(end), fraction);
            int a = lerp(Color.alpha(start), Color.alpha(end), fraction);
            return Color.argb(a, r, g, b);
        }
    }

    /**
     * The cast truncates toward zero, so every channel is rounded down within 0..255.
     */
    private static int lerp(int start, int end, float fraction) {
        return (int) (start + (end - start) * fraction);
    }

    public static Drawable createGradientDrawable(Context context, int[] colorArray) {
        // The reversed colors go into a new array, so the caller's array is left unchanged. The
        // LEFT_RIGHT gradient then runs from the last color to the first.
        if (LayoutDirectionUtil.isRtl(context)) {
            int[] copy = new int[colorArray.length];
            for (int i = 0; i < colorArray.length; i++) {
                copy[i] = colorArray[copy.length - 1 - i];
            }
            colorArray = copy;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        drawable.setColors(colorArray);
        drawable.setCornerRadius(16.0f);
        return drawable;
    }
}
