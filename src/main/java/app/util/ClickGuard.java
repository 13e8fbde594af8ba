package app.util;

import android.os.SystemClock;

/**
 * Drops taps that follow an accepted one too closely, so a double tap does not open a screen or
 * start an action twice.
 */
public class ClickGuard {

    private static final long INTERVAL = 500;

    private static long lastClickTime = -INTERVAL;

    public static synchronized boolean canClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
