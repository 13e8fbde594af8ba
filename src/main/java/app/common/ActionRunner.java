package app.common;

import android.app.Activity;

/**
 * Runs an action a screen asked for, e.g. opening another screen from the drawer.
 */
public class ActionRunner {

    /**
     * Runs the action now; with checkAlive, only while the screen is not finishing or destroyed.
     */
    public static void runSafely(Activity activity, boolean checkAlive, Runnable action) {
        if (checkAlive && (activity == null || activity.isFinishing() || activity.isDestroyed())) {
            return;
        }
        action.run();
    }
}
