package app.util;

import android.os.Build;

public class VersionUtils {

    public static boolean isAtLeast(int sdkInt) {
        return Build.VERSION.SDK_INT >= sdkInt;
    }

    public static boolean isAtLeastM() {
        return isAtLeast(Build.VERSION_CODES.M);
    }

    /**
     * Android 10 and later, where background activity starts (the lock screen) need extra
     * permission.
     */
    public static boolean isAtLeastQ() {
        return isAtLeast(Build.VERSION_CODES.Q);
    }

    /**
     * Android 13 and later: notifications need runtime permission and media notifications are
     * drawn by the system.
     */
    public static boolean isAtLeastTiramisu() {
        return isAtLeast(Build.VERSION_CODES.TIRAMISU);
    }
}
