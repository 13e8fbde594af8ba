package app.musicutil;

import com.prisario.music.entity.Music;

import app.data.BackgroundExecutor;
import app.data.MusicManager;

/**
 * Counts plays in the library (play count and recently played): a song counts once it has been
 * heard for half its length, or four minutes, whichever is less. Skipping with a seek does not
 * count as hearing. Called on the main thread.
 */
class PlayStats {
    private static final int MAX_NEEDED = 240000;
    private static final int MAX_TICK = 2000;

    private Music music;
    private boolean counted;
    private int heard;
    private int lastPosition;

    void recordPlay(Music music, int duration) {
        this.music = music;
        counted = false;
        heard = 0;
        lastPosition = 0;
    }

    void recordProgress(int position, int duration) {
        if (music == null || counted || duration <= 0) {
            return;
        }
        int step = position - lastPosition;
        lastPosition = position;
        if (step > 0 && step <= MAX_TICK) {
            heard += step;
        }
        if (heard >= Math.min(duration / 2, MAX_NEEDED)) {
            counted = true;
            final int musicId = music.getId();
            BackgroundExecutor.execute(() -> MusicManager.getInstance().recordPlay(musicId));
        }
    }
}
