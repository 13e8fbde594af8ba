package app.musicutil;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.common.MusicPreferences;
import app.sleep.SleepStopMode;

import quit.QuitTask;

/**
 * The sleep timer. States (as listeners get them): 0 counting down, 1 time is up and the current
 * song is played to its end first ("timer after play"; AudioController then stops after the
 * song), 2 off. When the time is up the after-timer operation runs: 0 stops playing, any other
 * value quits the player (QuitTask). Runs on the main thread.
 */
public class SleepTimerManager {
    private static SleepTimerManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private int type = 2;
    private long endTime;
    private int timerMinutes;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long remaining = getRemainingTime();
            if (remaining <= 0) {
                timeUp();
            } else {
                notifyListeners();
                handler.postDelayed(this, Math.min(1000, remaining));
            }
        }
    };

    public static synchronized SleepTimerManager getInstance() {
        if (instance == null) {
            instance = new SleepTimerManager();
        }
        return instance;
    }

    /**
     * Starts the timer anew; a time of 0 turns it off.
     */
    public void start(Context context, long time, TimeUnit unit, SleepStopMode mode) {
        handler.removeCallbacks(tick);
        long ms = unit.toMillis(time);
        if (ms <= 0) {
            cancelTimer();
            return;
        }
        timerMinutes = (int) unit.toMinutes(time);
        endTime = SystemClock.elapsedRealtime() + ms;
        type = 0;
        tick.run();
    }

    /**
     * Turns the timer off without running the after-timer operation.
     */
    public void cancelTimer() {
        handler.removeCallbacks(tick);
        type = 2;
        timerMinutes = 0;
        notifyListeners();
    }

    /**
     * Tells the listeners the state again, e.g. after the after-timer operation was changed.
     */
    public void refresh() {
        notifyListeners();
    }

    public int getType() {
        return type;
    }

    public long getRemainingTime() {
        return type == 0 ? Math.max(0, endTime - SystemClock.elapsedRealtime()) : 0;
    }

    /**
     * Whole minutes left, rounded up; 0 unless counting down.
     */
    public int getRemainingMinutes() {
        return (int) ((getRemainingTime() + 59999) / 60000);
    }

    /**
     * The length the timer was started with, in minutes; 0 when it is off.
     */
    public int getTimerMinutes() {
        return timerMinutes;
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void timeUp() {
        AudioController controller = AudioController.getInstance();
        if (MusicPreferences.getInstance().isTimerAfterPlay() && controller.isPlaying()) {
            type = 1;
            controller.enableSleepTimer();
            notifyListeners();
            return;
        }
        cancelTimer();
        if (MusicPreferences.getInstance().getAfterTimerOperation() == 0) {
            controller.pause();
        } else {
            new QuitTask().quit();
        }
    }

    /**
     * The song the timer waited for has ended and playing has stopped (AudioController does not
     * go on after it): the timer goes off and, when the after-timer operation is exit, the player
     * quits.
     */
    public void finishAfterSong() {
        cancelTimer();
        if (MusicPreferences.getInstance().getAfterTimerOperation() != 0) {
            new QuitTask().quit();
        }
    }

    private void notifyListeners() {
        long remaining = getRemainingTime();
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onSleepStateChanged(type, remaining);
        }
    }

    public interface Listener {
        void onSleepStateChanged(int sleepState, long remainingTimeMillis);
    }
}
