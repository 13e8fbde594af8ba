package app.mode;

import android.content.Context;

import app.common.MusicPreferences;
import app.util.AppHolder;

import audio.effect.music.equalizer.musicplayer.R;

/**
 * Names a play mode for the toast shown on a change, and keeps the mode in the preferences
 * (random mode and loop mode) so the next start comes back in it.
 */
public class AudioModeHelper {

    /**
     * The new mode's name. When only shuffle was switched and the name stays the same (repeat one
     * with or without shuffle), the message says that shuffle went on or off instead.
     */
    public static String getChangeMessage(AudioMode<?> oldMode, AudioMode<?> newMode) {
        Context context = AppHolder.getInstance().getContext();
        int nameRes = getNameRes(newMode);
        if (oldMode != null && oldMode.getType() != newMode.getType() && nameRes == getNameRes(oldMode)) {
            nameRes = newMode.isShuffle() ? R.string.play_mode_shuffle_on : R.string.play_mode_shuffle_off;
        }
        return context.getString(nameRes);
    }

    private static int getNameRes(AudioMode<?> mode) {
        if (mode.isSingle()) {
            return R.string.play_mode_repeat_one;
        } else if (mode.isShuffle()) {
            return R.string.play_mode_shuffle;
        } else if (mode.getLoop() == 1) {
            return R.string.play_mode_repeat_all;
        }
        return R.string.play_mode_order;
    }

    public static void saveMode(AudioMode<?> mode) {
        MusicPreferences.getInstance().setRandomMode(mode.getType());
        MusicPreferences.getInstance().setLoopMode(mode.getLoop());
    }

    /**
     * The saved mode; in list order, repeating the list, when none was saved.
     */
    public static <T> AudioMode<T> loadMode() {
        return AudioMode.of(MusicPreferences.getInstance().getRandomMode(), MusicPreferences.getInstance().getLoopMode());
    }
}
