package app.player;

import com.prisario.music.entity.Music;

/**
 * What the PlaybackEngine reports. Every call arrives on the main thread.
 */
public interface PlayerListener {

    /**
     * A new song was loaded (not for a restore).
     */
    void onMusicSwitched(Music music);

    /**
     * About twice a second while playing, and after a seek or a pause.
     */
    void onProgress(int position, int duration);

    /**
     * A song played to its end, or could not be played.
     */
    void onCompleted(CompletionResult result);

    void onStateChanged(boolean playing);
}
