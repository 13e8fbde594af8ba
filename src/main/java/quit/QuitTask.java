package quit;

import android.app.ActivityManager;
import android.content.Context;

import app.musicutil.AudioController;
import app.musicutil.SleepTimerManager;
import app.util.AppHolder;

/**
 * Quits the player: the sleep timer is turned off, playback stops (which also ends the playing
 * service) and every screen of the app closes.
 */
public class QuitTask {

    public void quit() {
        SleepTimerManager.getInstance().cancelTimer();
        AudioController.getInstance().stopPlayer(true);
        Context context = AppHolder.getInstance().getContext();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.AppTask task : activityManager.getAppTasks()) {
            task.finishAndRemoveTask();
        }
    }
}
