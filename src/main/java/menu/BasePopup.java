/*
 * Wraps a PopupWindow whose content, width, background, outside-touch rule and animation all come
 * from overridable hooks. init builds the window from those hooks. show then records the anchor
 * and hands placement to performShow, which is a drop-down under the anchor unless overridden.
 * When dimming is enabled and the window actually opened, it also darkens the screen behind.
 */
package menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import app.constant.ThemeManager;

/**
 * A popup window over an activity. The content comes from getLayoutId() unless a subclass builds
 * it; the window is made on construction when autoInit is true, else by the subclass calling
 * init() once its own fields are set.
 */
public abstract class BasePopup<T extends Activity> {
    protected final T activity;
    protected PopupWindow popupWindow;
    protected View anchorView;

    public BasePopup(T activity, boolean autoInit) {
        this.activity = activity;
        // Running init from this constructor calls subclass hooks before the subclass's own field
        // initializers have run, so those hooks must not depend on them.
        if (autoInit) {
            init();
        }
    }

    protected void init() {
        // The height is always wrap content here, and focusable true lets the popup take input
        // focus, including the back key.
        popupWindow = new PopupWindow(createContentView(), getPopupWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(getBackground());
        popupWindow.setOutsideTouchable(isOutsideTouchable());
        if (getAnimationStyle() != 0) {
            popupWindow.setAnimationStyle(getAnimationStyle());
        }
    }

    protected View createContentView() {
        return LayoutInflater.from(activity).inflate(getLayoutId(), null);
    }

    protected int getLayoutId() {
        return 0;
    }

    protected int getPopupWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected Drawable getBackground() {
        return ThemeManager.getInstance().getTheme().getPopupBackground();
    }

    protected boolean isOutsideTouchable() {
        return true;
    }

    /**
     * Whether the screen behind is dimmed while the popup shows.
     */
    protected boolean isDimEnabled() {
        return true;
    }

    /**
     * 0 keeps the default animation.
     */
    protected int getAnimationStyle() {
        return 0;
    }

    public void show(View anchor) {
        // popupWindow stays null until init has run, so calling show before then does nothing.
        if (popupWindow == null || activity.isFinishing()) {
            return;
        }
        anchorView = anchor;
        performShow(anchor);
        // performShow may be overridden and may not open the window, so dimming waits for
        // isShowing.
        if (isDimEnabled() && popupWindow.isShowing()) {
            dimBehind();
        }
    }

    protected void performShow(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    private void dimBehind() {
        // The instanceof check skips dimming when the root view's layout params are not
        // WindowManager.LayoutParams; otherwise the window is updated in place with the dim flag.
        View container = popupWindow.getContentView().getRootView();
        if (container.getLayoutParams() instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) container.getLayoutParams();
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.3f;
            ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(container, params);
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
