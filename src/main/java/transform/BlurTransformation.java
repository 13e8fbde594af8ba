/*
 * Blurs a Glide bitmap with a box filter. A horizontal pass writes into a scratch array, and a
 * vertical pass writes back into the pixel array. The result is a pooled bitmap of the source's
 * size; the requested output size is ignored. The cache key, equals and hashCode all depend only
 * on the radius, so each radius is cached separately.
 */
package transform;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Box blur (a horizontal then a vertical pass) with the given radius in pixels. A radius of 0 or
 * less leaves the picture as it is.
 */
public class BlurTransformation extends BitmapTransformation {
    private static final String ID = "transform.BlurTransformation";

    private final int radius;

    public BlurTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        if (radius <= 0) {
            return toTransform;
        }
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        int[] pixels = new int[width * height];
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // Horizontal pass: each row is a line of width pixels, one apart, and rows start width
        // apart.
        blur(pixels, buffer, width, height, 1, width);
        // Vertical pass over the horizontal result: each column is a line of height pixels, width
        // apart, and columns start one apart.
        blur(buffer, pixels, height, width, width, 1);
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel of every line with its radius neighbours on both sides, the edge pixels
     * repeated past the ends. step moves along a line, lineStep to the next line.
     */
    private void blur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        // Each pixel is averaged with radius neighbours on each side. For example, radius 2 gives
        // a window of 5.
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            // Primes the running sums with the window around index 0; clamped indices repeat the
            // first pixel for the positions before it.
            for (int i = -radius; i <= radius; i++) {
                int pixel = in[start + clamp(i, length) * step];
                // An unsigned shift keeps alpha in 0..255; a signed shift would make high alpha
                // values negative.
                a += pixel >>> 24;
                r += (pixel >> 16) & 0xFF;
                g += (pixel >> 8) & 0xFF;
                b += pixel & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                // Integer division truncates. For radius 1 on channel values 0, 30, 60, the first
                // window is 0+0+30 and gives 10.
                out[start + i * step] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window);
                // Slides the window one step: drop index i-radius, add index i+radius+1.
                // Continuing the example, the sum becomes 90 and gives 30, then 150 and gives 50.
                int leaving = in[start + clamp(i - radius, length) * step];
                int entering = in[start + clamp(i + radius + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                g += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                b += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : Math.min(index, length - 1);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius;
    }
}
