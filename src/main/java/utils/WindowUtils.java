package utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Window set-up for screens used at a glance, such as drive mode.
 */
public class WindowUtils {

    /**
     * Lets the screen show over the lock screen and turn the display on when it opens.
     */
    public static void initWindow(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(true);
            activity.setTurnScreenOn(true);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
    }
}
