package app.common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

/**
 * Colour helpers for theme pictures and theme config values.
 */
public class ColorUtils {

    /**
     * The dominant colour of the bitmap: pixels are grouped by colour (4 bits a channel) and the
     * largest group's average is returned, opaque. A null or empty bitmap gives defaultColor.
     */
    public static int extractColor(Bitmap bitmap, int defaultColor) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return defaultColor;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // About 100 x 100 samples at most.
        int step = Math.max(1, Math.max(width, height) / 100);
        int[] counts = new int[4096];
        long[] sums = new long[4096 * 3];
        int best = -1;
        for (int y = 0; y < height; y += step) {
            for (int x = 0; x < width; x += step) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) < 128) {
                    continue;
                }
                int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
                int bucket = (r >> 4) << 8 | (g >> 4) << 4 | (b >> 4);
                counts[bucket]++;
                sums[bucket * 3] += r;
                sums[bucket * 3 + 1] += g;
                sums[bucket * 3 + 2] += b;
                if (best < 0 || counts[bucket] > counts[best]) {
                    best = bucket;
                }
            }
        }
        if (best < 0) {
            return defaultColor;
        }
        int count = counts[best];
        return Color.rgb((int) (sums[best * 3] / count), (int) (sums[best * 3 + 1] / count), (int) (sums[best * 3 + 2] / count));
    }

    /**
     * Light when the relative luminance is at least one half.
     */
    public static boolean isLightColor(int color) {
        return androidx.core.graphics.ColorUtils.calculateLuminance(color) >= 0.5;
    }

    /**
     * Parses "#RRGGBB" or "#AARRGGBB" (and the colour names Color knows); anything else gives
     * defaultColor.
     */
    public static int parseColor(String value, int defaultColor) {
        if (TextUtils.isEmpty(value)) {
            return defaultColor;
        }
        try {
            return Color.parseColor(value.trim());
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }
}
