package app.common;

import android.content.Context;

import app.musicutil.AudioController;

/**
 * Player start-up for the screens. Only the playback members live here so far.
 */
public class PlaybackUtils {

    /**
     * Creates the player, which restores the last song, paused at its saved position.
     */
    public static void initPlayer(Context context) {
        AudioController.getInstance();
    }
}
