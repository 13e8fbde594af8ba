package musicutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.prisario.music.activity.LockActivity;

import app.common.MusicPreferences;
import app.musicutil.AudioController;
import app.util.AppHolder;

import event.LockScreenEvent;

/**
 * Keeps the lock screen player in step with its setting: while it is on, the screen turning off
 * during playback opens LockActivity, which then shows over the lock screen.
 */
public class LockScreenNotifier {
    private static LockScreenNotifier instance;

    private boolean registered;
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioController.getInstance().isPlaying()) {
                LockActivity.start(context);
            }
        }
    };

    private LockScreenNotifier() {
        update();
    }

    public static synchronized LockScreenNotifier getInstance() {
        if (instance == null) {
            instance = new LockScreenNotifier();
        }
        return instance;
    }

    /**
     * The setting changed: follows it and tells the screens (LockScreenEvent).
     */
    public void notifyChanged() {
        update();
        AudioController.getInstance().dispatchEvent(new LockScreenEvent());
    }

    private void update() {
        Context context = AppHolder.getInstance().getContext();
        boolean enabled = MusicPreferences.getInstance().isLockScreen();
        if (enabled && !registered) {
            context.registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
            registered = true;
        } else if (!enabled && registered) {
            context.unregisterReceiver(screenOffReceiver);
            registered = false;
        }
    }
}
