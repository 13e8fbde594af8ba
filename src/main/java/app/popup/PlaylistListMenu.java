/*
 * Overflow menu for the playlist list screen. Each click dismisses the popup and then takes one of
 * four paths. Equalizer returns right after starting its activity, and select starts the playlist
 * editor directly. The remaining items either store a dialog to show or store a task to run on the
 * BackgroundExecutor. No case sets both, so at the end either the dialog is shown or the task is
 * run. Backup and empty-playlist deletion run in the background and report their outcome through
 * toasts.
 */
package app.popup;

import app.util.ToastUtils;

import audio.effect.music.equalizer.musicplayer.R;

import app.base.BaseDialog;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.lb.library.AndroidUtil;

import app.dialog2.BackupRecoveryDialog;
import app.dialog2.NewPlaylistDialog;
import app.dialog2.PlaylistSortDialog2;
import app.musicutil.AudioController;

import app.backup.BackupManager;

import app.data.BackgroundExecutor;
import app.data.MusicManager;

import menu.MenuPopup;
import menu.PopupItem;

import java.util.ArrayList;
import java.util.List;

public class PlaylistListMenu extends MenuPopup<BaseActivity> {
    private List<MusicSet> musicSets;

    public PlaylistListMenu(BaseActivity baseActivity, List<MusicSet> list) {
        super(baseActivity, false);
        this.musicSets = list;
        init();
    }

    @Override
    protected List<PopupItem> createItems() {
        List<PopupItem> arrayList = new ArrayList();
        arrayList.add(PopupItem.create(R.string.select));
        // The seven items are fixed for every list; only sort_by carries an arrow.
        arrayList.add(PopupItem.createWithArrow(R.string.sort_by));
        arrayList.add(PopupItem.create(R.string.list_new));
        arrayList.add(PopupItem.create(R.string.list_backup));
        arrayList.add(PopupItem.create(R.string.list_recovery));
        arrayList.add(PopupItem.create(R.string.list_delete_empty));
        arrayList.add(PopupItem.create(R.string.equalizer));
        return arrayList;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        BaseDialog dialog = null;
        Runnable runnable = null;
        switch (item.getTitleId()) {
            case R.string.equalizer:
                AndroidUtil.start(this.activity, ActivityEqualizer.class);
                return;
            case R.string.list_backup:
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // A backup already in progress counts as a failure. The short-circuit
                        // means no second backup is started in that case.
                        boolean succeed = !BackupManager.isBusy() && BackupManager.backup(PlaylistListMenu.this.activity.getApplicationContext());
                        ToastUtils.show(PlaylistListMenu.this.activity, succeed ? R.string.list_backup_succeed : R.string.list_backup_failed);
                    }
                };
                break;
            case R.string.list_delete_empty:
                runnable = new Runnable() {
                    public void run() {
                        boolean deleted = false;
                        // Only playlists with an id above 1 and zero songs are deleted; other sets
                        // are left alone even if empty.
                        for (MusicSet musicSet : MusicManager.getInstance().getPlaylists(false)) {
                            if (musicSet.getId() > 1 && musicSet.getMusicCount() == 0) {
                                MusicManager.getInstance().deleteMusicSet(musicSet);
                                deleted = true;
                            }
                        }
                        // Listeners are refreshed only if at least one playlist was removed;
                        // otherwise a failure toast is shown.
                        if (deleted) {
                            ToastUtils.show(PlaylistListMenu.this.activity, R.string.delete_success);
                            AudioController.getInstance().notifyListenersRefresh();
                            return;
                        }
                        ToastUtils.show(PlaylistListMenu.this.activity, R.string.list_delete_empty_failed);
                    }
                };
                break;
            case R.string.list_new:
                dialog = NewPlaylistDialog.newInstanceForTarget(NewPlaylistDialog.ADD_TO_SET);
                break;
            case R.string.list_recovery:
                dialog = BackupRecoveryDialog.newInstance();
                break;
            case R.string.select:
                // Uses the list given to the constructor and sets neither a dialog nor a runnable.
                ActivityPlaylistEdit.start(this.activity, this.musicSets);
                break;
            case R.string.sort_by:
                dialog = PlaylistSortDialog2.newInstance();
                break;
        }
        // A dialog, when set, is shown instead of running any task.
        if (dialog != null) {
            dialog.show(this.activity.getSupportFragmentManager(), null);
        } else if (runnable != null) {
            BackgroundExecutor.execute(runnable);
        }
    }
}
