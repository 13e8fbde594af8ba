package com.prisario.music.activity.base;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.model.theme.PictureColorTheme;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * A dark and a light theme for the base tests, and a wait for work handed back to the main
 * thread.
 */
public class Themes {

    /**
     * Gradient theme: dark, so text is white.
     */
    public static DefaultColorTheme dark() {
        DefaultColorTheme theme = new DefaultColorTheme();
        theme.setStartColor(0xFF0A1E65);
        theme.setEndColor(0xFF58F0D0);
        theme.setThemeColor(0xFFFF0000);
        theme.setTintColor(0xFFFED800);
        return theme;
    }

    /**
     * Picture theme of a light colour, so text is dark.
     */
    public static PictureColorTheme light() {
        PictureColorTheme theme = new PictureColorTheme();
        theme.setPath("/missing/picture.webp");
        theme.setCustomColor(0xFFFFF3C4);
        theme.setThemeColor(0xFFFED800);
        theme.initAsync(RuntimeEnvironment.getApplication());
        return theme;
    }

    public static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
