package app.module.music.util;

import android.app.Activity;

/**
 * Hook for per-screen state kept outside the screens. BMusicActivity calls refresh when a screen's
 * configuration changes and when it is destroyed; nothing in the app keeps such state yet.
 */
public class ActivityHelper {

    public static void refresh(Activity activity) {
    }

    /**
     * The player screen calls this once when it is first created; like refresh, it has no state
     * to set up yet.
     */
    public static void setup(Activity activity, boolean enabled) {
    }
}
