/*
 * onBind fills the dialog's title, message and button text for the mode, and onConfirm reads
 * whether the extra row is checked, closes the dialog and does the work. The ringtone and the
 * clearing of set -9 run at once on the calling thread. Every other action runs on
 * BackgroundExecutor and then posts a toast and a listener refresh back to the main thread.
 */
package app.binding;

import android.app.Activity;

import app.common.MusicSetUtil;
import app.common.RingtoneHelper;
import app.data.BackgroundExecutor;
import app.data.MusicManager;
import app.dialog2.CommonDialog;
import app.musicutil.AudioController;
import app.util.MainHandler;
import app.util.ToastUtils;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The work behind a CommonDialog, by mode: 1 deletes the songs, 2 removes them from the set, 3
 * deletes the set, 4 clears the set, 6 makes the song the ringtone. Deleted songs leave the
 * library; with the dialog's extra row checked their files are deleted too.
 */
public class DialogController {
    private final int mode;
    private final DialogData data;

    private DialogController(int mode, DialogData data) {
        this.mode = mode;
        this.data = data;
    }

    /**
     * Null (the dialog then closes) without data or for a mode that has no work.
     */
    public static DialogController create(int mode, DialogData data) {
        // Only modes 1 to 4 and 6 are accepted; 0, 5, 7 and above give null.
        if (data == null || mode < 1 || mode > 6 || mode == 5) {
            return null;
        }
        return new DialogController(mode, data);
    }

    public void onBind(CommonDialog dialog) {
        Activity activity = dialog.getHostActivity();
        List<Music> musics = data.getMusics();
        MusicSet set = data.getMusicSet();
        switch (mode) {
            case 1:
                dialog.setTitleRes(R.string.delete);
                // Exactly one song puts its title in the message; any other count, including zero,
                // uses the count form.
                dialog.setMessage(musics.size() == 1 ? activity.getString(R.string.delete_file_tip, musics.get(0).getTitle())
                        : activity.getString(R.string.delete_musics_x, musics.size()));
                dialog.setOkTextRes(R.string.delete);
                // Only the song deletion and the deletion of a non-playlist set show the extra row
                // whose check decides whether files are deleted.
                dialog.setExtraLayoutVisible(true);
                break;
            case 2:
                dialog.setTitleRes(R.string.remove);
                dialog.setMessage(musics.size() == 1 ? activity.getString(R.string.remove_music_msg, musics.get(0).getTitle(), MusicSetUtil.getSetPathName(set))
                        : activity.getString(R.string.remove_musics_msg, musics.size(), MusicSetUtil.getSetPathName(set)));
                dialog.setOkTextRes(R.string.remove);
                break;
            case 3:
                dialog.setTitleRes(R.string.delete_playlist);
                dialog.setMessage(activity.getString(R.string.list_delete_msg, MusicSetUtil.getSetPathName(set)));
                dialog.setOkTextRes(R.string.delete);
                // An album, artist, folder or genre is deleted with its songs.
                dialog.setExtraLayoutVisible(set.getId() <= 0);
                break;
            case 4:
                dialog.setTitleRes(R.string.clear);
                dialog.setMessage(activity.getString(R.string.clear_msg, MusicSetUtil.getSetPathName(set)));
                dialog.setOkTextRes(R.string.clear);
                break;
            case 6:
                dialog.setTitleRes(R.string.dlg_ringtone);
                // The ringtone acts on the first song, so the list must not be empty.
                dialog.setMessage(activity.getString(R.string.dlg_ringtone_msg, musics.get(0).getTitle()));
                dialog.setOkTextRes(R.string.ok);
                break;
        }
    }

    public void onConfirm(CommonDialog dialog) {
        Activity activity = dialog.getHostActivity();
        // The check is read before dismiss, while the dialog's view still exists.
        boolean deleteFiles = dialog.getDeleteSelectView().isSelected();
        dialog.dismiss();
        if (mode == 6) {
            RingtoneHelper.setRingtoneWithPermission(activity, data.getMusics().get(0));
            return;
        }
        MusicSet set = data.getMusicSet();
        // Clearing set -9 goes to AudioController.clearMusic instead of changing the library.
        if (mode == 4 && set.getId() == -9) {
            AudioController.getInstance().clearMusic();
            return;
        }
        BackgroundExecutor.execute(() -> {
            // The work runs on a copy, so later changes to the dialog data's list don't reach it.
            List<Music> musics = new ArrayList<>(data.getMusics());
            if (mode == 1) {
                deleteMusics(musics, deleteFiles);
            } else if (mode == 2) {
                removeFromSet(musics, set);
            } else if (mode == 3) {
                // Ids above 1 remove only the set and leave its songs. Id 1 and below, including
                // the negative ids, delete the set's songs.
                if (set.getId() > 1) {
                    MusicManager.getInstance().deleteMusicSet(set);
                } else {
                    deleteMusics(MusicManager.getInstance().getMusicList(set), deleteFiles);
                }
            } else {
                // Mode 4 clears the set by removing every song it holds.
                removeFromSet(MusicManager.getInstance().getMusicList(set), set);
            }
            MainHandler.getInstance().post(() -> {
                // Modes 1 and 3 get the delete message; modes 2 and 4 get the general success
                // message.
                ToastUtils.show(activity, mode == 1 || mode == 3 ? R.string.delete_success : R.string.succeed);
                AudioController.getInstance().notifyListenersRefresh();
                if (mode == 1 && activity instanceof ActivityMusicSetEdit) {
                    ((ActivityMusicSetEdit) activity).removeSelectedSets();
                }
            });
        });
    }

    /**
     * Nothing is held that needs releasing.
     */
    public void onUnbind(CommonDialog dialog) {
    }

    /**
     * The songs leave the library and the play queue: state 0 keeps the file (the song can be
     * restored), state 2 marks a deleted file.
     */
    private static void deleteMusics(List<Music> musics, boolean deleteFiles) {
        for (Music music : musics) {
            // Because of the &&, the file is touched only when the row was checked; a file that
            // fails to delete leaves state 0, the same as unchecked.
            boolean fileDeleted = deleteFiles && new File(music.getPath()).delete();
            music.setDeleteState(fileDeleted ? 2 : 0);
            // Each song gets the time at the moment of its own pass through the loop.
            music.setDeleteTime(System.currentTimeMillis());
        }
        // The library is updated before the songs leave the queue.
        MusicManager.getInstance().updateMusics(musics);
        AudioController.getInstance().removeMusics(musics);
    }

    private static void removeFromSet(List<Music> musics, MusicSet set) {
        MusicManager.getInstance().removeMusicsFromSet(musics, set);
        // For the favourites (id 1), the flag is also cleared on these objects and passed to
        // AudioController so its copies match.
        if (set.getId() == 1) {
            for (Music music : musics) {
                music.setFavorite(false);
            }
            AudioController.getInstance().updateMusicList(musics);
        }
    }
}
