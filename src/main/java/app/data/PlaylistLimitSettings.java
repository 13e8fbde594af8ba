package app.data;

import android.content.Context;

import audio.effect.music.equalizer.musicplayer.R;

import app.common.MusicPreferences;
import app.musicutil.AudioController;

/**
 * How many songs the automatic lists (recently played, most played) show: one of the preset
 * limits (index 0 to 6, 6 being no limit) or, at index 7, the user's own number.
 */
public class PlaylistLimitSettings {
    private static final int[] LIMITS = {20, 50, 100, 200, 500, 1000, -1};
    private static final int CUSTOM_INDEX = 7;
    private static final String KEY_INDEX = "playlist_limit_index";
    private static final String KEY_CUSTOM = "playlist_limit_custom";

    /**
     * The limit changed; sent to the screens through the player's events.
     */
    public static class TrackLimitEvent {
    }

    public static int getLimitIndex() {
        return MusicPreferences.getInstance().getInt(KEY_INDEX, 4);
    }

    /**
     * The user's own number, -1 when none was given.
     */
    public static int getCustomLimit() {
        return MusicPreferences.getInstance().getInt(KEY_CUSTOM, -1);
    }

    public static void save(int index, int customLimit) {
        MusicPreferences.getInstance().putInt(KEY_INDEX, index);
        MusicPreferences.getInstance().putInt(KEY_CUSTOM, customLimit);
        AudioController.getInstance().dispatchEvent(new TrackLimitEvent());
    }

    /**
     * The number of songs to show, -1 for all.
     */
    public static int getLimit() {
        int index = getLimitIndex();
        if (index == CUSTOM_INDEX) {
            return getCustomLimit() > 0 ? getCustomLimit() : -1;
        }
        return index >= 0 && index < LIMITS.length ? LIMITS[index] : -1;
    }

    public static String getLimitSummary(Context context) {
        int limit = getLimit();
        return limit > 0 ? context.getString(R.string.playlist_limit_summary, limit) : context.getString(R.string.playlist_limit_none);
    }
}
