/*
 * Applies the startup restore on the main thread, then opens playback. It fills the queue only if
 * the queue is still empty, and finally sets playerReady and replays a deferred play().
 */
package app.musicutil;

import app.util.LogUtil;

import android.util.Log;

import com.prisario.music.entity.Music;

import java.util.Arrays;
import java.util.List;

class RestoreTask implements Runnable {
    final List list;
    final InitTask initTask;

    RestoreTask(InitTask initTask, List list) {
        this.initTask = initTask;
        this.list = list;
    }

    @Override
    public void run() {
        // The saved pair is used only when it has two entries and an id other than -1. A queue
        // filled in the meantime is left alone.
        if (initTask.controller.playlist.size() == 0 && initTask.lastPlay != null &&
                initTask.lastPlay.length == 2 && initTask.lastPlay[0] != -1) {
            if (LogUtil.DEBUG) {
                Log.e("AudioController", "lastPlayData:" + Arrays.toString(initTask.lastPlay));
            }
            Music music = new Music(initTask.lastPlay[0]);
            PlaylistsFragment.ChangeResult result = initTask.controller.playlist.setListFrom(
                    list, music);
            if (result.isCurrentChanged()) {
                initTask.controller.player.play(initTask.controller.getCurrentMusic(), 24);
            }
            // Seeks only to a positive saved position, and only if the saved song was found and
            // became current.
            if (initTask.lastPlay[1] > 0 && music.equals(initTask.controller.getCurrentMusic())) {
                initTask.controller.seekTo(initTask.lastPlay[1], false);
            }
            initTask.controller.handleResult(result);
        } else if (initTask.controller.playlist.size() == 0) {
            PlaylistsFragment.ChangeResult result = initTask.controller.playlist.setList(
                    initTask.controller.getMusicListOf(initTask.set), 0);
            initTask.controller.handleResult(result);
        }
        // Set in every case, so later play() calls go straight through.
        initTask.controller.playerReady = true;
        if (initTask.controller.playPending) {
            initTask.controller.playPending = false;
            initTask.controller.play();
        }
    }
}
