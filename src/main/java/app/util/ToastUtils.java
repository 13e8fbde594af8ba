/*
 * Shows toasts from a string resource or text; each entry point ends in toast, which resolves the
 * text on the calling thread, then shows it directly on the main thread or posts it there through
 * the shared MainHandler.
 */
package app.util;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

/**
 * System toasts. Safe to call from any thread: off the main thread the toast is posted to it.
 */
public class ToastUtils {

    public static void show(Context context, int resId) {
        showWithDuration(context, resId, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showWithDuration(Context context, int resId, int duration) {
        toast(context, context.getString(resId), duration);
    }

    private static void toast(Context context, final CharSequence text, final int duration) {
        // The application context keeps the toast, which may be posted for later, from referring
        // to a possibly finished activity; the given context serves when that is null.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, duration).show();
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, text, duration).show();
                }
            });
        }
    }
}
