/*
 * Thin wrappers over a Context's resources and configuration: layout direction, colour and
 * pixel-size lookups, and receiver registration that picks its call form by Android version.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;

public class LayoutDirectionUtil {

    public static boolean isRtl(Context context) {
        // Uses the resource configuration's direction, not any single view's own setting.
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static int getDimenPixelSize(Context context, int dimenRes) {
        // Rounds to whole pixels, and a nonzero size never comes out as 0.
        return context.getResources().getDimensionPixelSize(dimenRes);
    }

    /**
     * Registers the receiver, exported to other apps (and the system) only when asked; Android 13
     * and later require the choice to be stated.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, boolean exported) {
        // Below Android 13 the flag form is skipped, so the exported argument has no effect there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
