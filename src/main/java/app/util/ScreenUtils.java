/*
 * Reads screen size, status bar height, orientation and size class from a Context's resources and
 * configuration. Most sizes come from the resources' display metrics; getScreenSize can ask the
 * default display for its real size instead, and the status bar height comes from a platform
 * dimension looked up by name.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * {width, height} in pixels. real takes the whole display, system bars included; without it
     * the size apps are given. withoutStatusBar takes the status bar off the height.
     */
    public static int[] getScreenSize(Context context, boolean real, boolean withoutStatusBar) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (real) {
            metrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        }
        int height = metrics.heightPixels;
        if (withoutStatusBar) {
            // No floor is applied: a height of 2400 with a 63-pixel bar gives 2337.
            height -= getStatusBarHeight(context);
        }
        return new int[]{metrics.widthPixels, height};
    }

    /**
     * The screen height left below the status bar.
     */
    public static int getAvailableHeight(Context context) {
        return getScreenHeight(context) - getStatusBarHeight(context);
    }

    public static int getStatusBarHeight(Context context) {
        // The lookup is by name in the platform package; id 0 means the resource was not found,
        // and the height is then 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getWidthByRatio(Context context, float ratio) {
        // The cast truncates toward zero: width 1080 at ratio 0.75 gives 810.
        return (int) (getScreenWidth(context) * ratio);
    }

    /**
     * As getWidthByRatio(context, ratio), for the screen width given by a new configuration.
     */
    public static int getWidthByRatio(Context context, Configuration configuration, float ratio) {
        // Width in dp comes from the given configuration, density from the current resources: 360
        // dp at density 3.0 and ratio 0.5 give 540.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (configuration.screenWidthDp * density * ratio);
    }

    public static boolean isFullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLandscape(Context context) {
        return isLandscape(context.getResources().getConfiguration());
    }

    public static boolean isPortrait(Context context) {
        // A separate test rather than the negation of isLandscape, so an undefined orientation
        // counts as neither.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Large and extra-large screens count as tablets.
     */
    public static boolean isTablet(Context context) {
        // The mask keeps only the size class, whose constants rise with size, so the >= test takes
        // LARGE and anything above it.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
