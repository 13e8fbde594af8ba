package app.util;

import android.util.Log;

public class LogUtil {

    /** Turns on the debug logging that callers guard with this flag. */
    public static final boolean DEBUG = false;

    public static void error(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
