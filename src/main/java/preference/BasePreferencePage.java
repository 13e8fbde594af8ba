package preference;

import com.prisario.music.activity.base.BaseActivity;

import app.theme.ColorTheme;

/**
 * One section of the settings screen: it finds its rows in the screen's layout and hears of the
 * screen's theme, events and lifecycle through the hooks below.
 */
public abstract class BasePreferencePage {
    protected final BaseActivity activity;

    public BasePreferencePage(BaseActivity activity) {
        this.activity = activity;
    }

    public void applyTheme(ColorTheme theme) {
        onThemeChanged(theme);
    }

    /**
     * An event the player passed to the screen (AudioController.dispatchEvent).
     */
    public void onEvent(Object event) {
        onResult(event);
    }

    public void onResume() {
        onRefresh();
    }

    /**
     * The screen is shown again, back from another screen (such as a system settings page).
     */
    public void onRestart() {
        onShow();
    }

    public void onDestroy() {
    }

    protected void onThemeChanged(ColorTheme theme) {
    }

    protected void onResult(Object result) {
    }

    protected void onRefresh() {
    }

    protected void onShow() {
    }
}
