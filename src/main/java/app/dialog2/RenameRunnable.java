/*
 * Finishes a successful rename after the change is announced. It shows a toast, moves the shared
 * LyricFile to the new name and path, then refreshes each registered lyric list or lyric browser
 * screen.
 */
package app.dialog2;

import app.util.ToastUtils;

import audio.effect.music.equalizer.musicplayer.R;

import app.base.MusicViewListener;
import app.musicutil.AudioController;

import com.prisario.music.activity.ActivityLrcBrowser;
import com.prisario.music.activity.ActivityLyricList;

    class RenameRunnable implements Runnable {
    final RenameCallback callback;

    RenameRunnable(RenameCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ToastUtils.show(this.callback.clickListener.dialog.activity, R.string.rename_success);
        // Name and path are updated before the listener loop runs, so the screens refresh against
        // the renamed file.
        this.callback.clickListener.lyricFile.setFileName(this.callback.newFile.getName());
        this.callback.clickListener.lyricFile.setPath(this.callback.newFile.getPath());
        // Null entries are skipped, and listeners that are neither screen type are ignored.
        for (MusicViewListener musicViewListener : AudioController.getInstance().getListeners()) {
            if (musicViewListener != null) {
                if (musicViewListener instanceof ActivityLyricList) {
                    ((ActivityLyricList) musicViewListener).refreshLyric(this.callback.clickListener.dialog.lyricFile.getPath(), this.callback.clickListener.lyricFile.getPath());
                } else if (musicViewListener instanceof ActivityLrcBrowser) {
                    ((ActivityLrcBrowser) musicViewListener).refresh();
                }
            }
        }
    }
}
