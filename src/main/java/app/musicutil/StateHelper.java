package app.musicutil;

import com.prisario.music.entity.Music;

import java.util.List;

import app.data.BackgroundExecutor;
import app.data.MusicManager;

/**
 * Keeps the saved play queue (set -9 in the library, which the start-up restore reads) in step
 * with the queue: saveQueue() stores the queue's songs as they are now. AudioController calls it
 * whenever the list changed.
 */
class StateHelper {

    void saveQueue() {
        final List<Music> musics = AudioController.getInstance().getMusicList(false);
        BackgroundExecutor.execute(() -> MusicManager.getInstance().updateSortOrder(musics, -9));
    }
}
