/*
 * Runs on the IO executor to load the songs of the restore set. It then posts a RestoreTask to the
 * main thread with that list and the saved [song id, position] pair.
 */
package app.musicutil;

import app.util.MainHandler;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.List;

class InitTask implements Runnable {
    final AudioController controller;
    final MusicSet set;
    final int[] lastPlay;

    InitTask(AudioController controller, MusicSet set, int[] lastPlay) {
        this.controller = controller;
        this.set = set;
        this.lastPlay = lastPlay;
    }

    @Override
    public void run() {
        List<Music> musics = controller.getMusicListOf(set);

        MainHandler.getInstance().post(new RestoreTask(this, musics));
    }
}
