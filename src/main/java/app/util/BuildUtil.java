package app.util;

import android.os.Build;

/**
 * Facts about the running system.
 */
public class BuildUtil {

    /**
     * From Android 10 (API 29) other apps' media files are read through the media store, not by
     * path.
     */
    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
