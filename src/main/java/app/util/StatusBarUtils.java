package app.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screens draw under a transparent status bar; a "status_bar_space" view in each layout takes
 * the room of the bar.
 */
public class StatusBarUtils {

    /**
     * Makes the view exactly as tall as the status bar.
     */
    public static void applyStatusBarHeight(View view) {
        if (view == null) return;
        int height = ScreenUtils.getStatusBarHeight(view.getContext());
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    /**
     * With translucent the window draws under a transparent status bar; lightStatusBar gives the
     * bar dark icons.
     */
    public static void applyStatusBarStyle(Activity activity, boolean lightStatusBar, boolean translucent) {
        Window window = activity.getWindow();
        if (translucent) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        setStatusBarLight(activity, lightStatusBar);
    }

    /**
     * Colours and icon shades of both system bars.
     */
    public static void applyStatusBar(Activity activity, boolean lightStatusBar, int statusBarColor,
                                      boolean lightNavigationBar, int navigationBarColor) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navigationBarColor);
        setStatusBarLight(activity, lightStatusBar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setUiFlag(window.getDecorView(), View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, lightNavigationBar);
        }
    }

    /**
     * Dark status bar icons for a light background, light icons otherwise.
     */
    public static void setStatusBarLight(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setUiFlag(activity.getWindow().getDecorView(), View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
        }
    }

    /**
     * Hides the system bars until the user swipes them in.
     */
    public static void setFullScreen(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private static void setUiFlag(View decor, int flag, boolean on) {
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(on ? flags | flag : flags & ~flag);
    }
}
