package app.widget;

import android.app.Activity;

import app.musicutil.AudioController;

/**
 * What follows the widget tips.
 */
public class WidgetHelper {

    /**
     * The tips were closed, perhaps after a widget was added by hand: the widgets are redrawn, so
     * a new one shows the playing song at once.
     */
    public static void onTipsClosed(Activity activity) {
        AudioController.getInstance().updateWidget();
    }
}
