/*
 * Builds and handles the overflow menu for one music set. createItems decides which actions
 * appear, based on the set's id and a few runtime checks. onItemClick dismisses the popup, then
 * does one of four things: starts an activity, prepares a dialog, opens a sub-menu at the same
 * anchor, or loads the set's songs on the BackgroundExecutor. In the last case the queue change is
 * posted back to the main thread through MainHandler. Branches that produce a dialog only assign
 * the local variable, and that dialog is shown once at the end through the activity's support
 * fragment manager. Deleting a playlist goes through a confirmation dialog, then a background
 * delete, then UI refresh on the main thread.
 */
package app.popup;

import app.util.ClickGuard;
import app.util.MainHandler;
import app.util.ToastUtils;

import android.content.DialogInterface;
import android.text.TextUtils;

import audio.effect.music.equalizer.musicplayer.R;

import app.base.BaseDialog;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivityPlaylistMusic;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.lb.library.AndroidUtil;

import app.common.CommonUtils;
import app.common.DialogBuilders;
import app.common.ShortcutUtil;
import app.dialog2.CommonDialog;
import app.dialog2.ManageArtworkDialog;
import app.dialog2.NewPlaylistDialog;
import app.musicutil.AudioController;
import app.thread.ThreadPools;

import app.dialog.CustomDialog;

import app.binding.DialogData;

import app.data.BackgroundExecutor;
import app.data.MusicManager;

import menu.MenuPopup;
import menu.PopupItem;

import app.loading.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import app.shortcut.ShortcutManagerUtils;

public class MusicSetMenu extends MenuPopup<BaseActivity> {
    private MusicSet musicSet;

    public MusicSetMenu(BaseActivity baseActivity, MusicSet musicSet) {
        super(baseActivity, false);
        this.musicSet = musicSet;
        init();
    }

    @Override
    protected void onItemClick(PopupItem item) {
        // One variable is reused by the three background loaders (queue, play next, shuffle),
        // since only one branch runs per click.
        Runnable shuffleAll;
        // Dismissed before any branch, so the popup closes even when a branch only shows a toast.
        dismiss();
        BaseDialog dialog = null;
        switch (item.getTitleId()) {
            case R.string.add_songs:
                ActivityMusicSelect.start(this.activity, this.musicSet);
                break;
            case R.string.add_to_home_screen:
                ShortcutUtil.addToHomeScreen(this.activity, this.musicSet);
                break;
            case R.string.add_to_list:
                // An empty set only shows a toast. A non-empty set opens the playlist picker only
                // if ClickGuard allows the click; otherwise nothing happens.
                if (this.musicSet.getMusicCount() != 0) {
                    if (ClickGuard.canClick()) {
                        ActivityPlaylistSelect.startForSet(this.activity, this.musicSet);
                        break;
                    }
                } else {
                    ToastUtils.show(this.activity, R.string.list_is_empty);
                    break;
                }
            break;
            case R.string.add_to_queue:
                shuffleAll = new Runnable() {
                    public void run() {
                        // The song lookup runs off the main thread. The result is handed to the
                        // main thread before the queue is touched or a toast is shown.
                        final ArrayList musics = MusicManager.getInstance().getMusicList(MusicSetMenu.this.musicSet);
                        MainHandler.getInstance().post(new Runnable() {
                            public void run() {
                                if (musics.size() == 0) {
                                    ToastUtils.show(MusicSetMenu.this.activity, R.string.list_is_empty);
                                    return;
                                }
                                // Example: 12 loaded songs fill the enqueue_msg_count format with
                                // 12, and then all 12 are appended to the queue.
                                ToastUtils.show(MusicSetMenu.this.activity, MusicSetMenu.this.activity.getString(R.string.enqueue_msg_count, new Object[]{Integer.valueOf(musics.size())}));
                                AudioController.getInstance().appendMusics(musics);
                            }
                        });
                    }
                };
                BackgroundExecutor.execute(shuffleAll);
                break;
            case R.string.clear:
                // Clearing an empty set is refused with a toast instead of a dialog.
                if (this.musicSet.getMusicCount() != 0) {
                    dialog = CommonDialog.newInstanceWithData(4, new DialogData().setMusicSet(this.musicSet));
                    break;
                }
                ToastUtils.show(this.activity, R.string.list_is_empty);
                break;
            case R.string.delete_playlist:
                CustomDialog.CustomDialogParams params = DialogBuilders.createDialog(this.activity);
                params.title = this.activity.getString(R.string.delete);
                // The set's name is inserted into the confirmation message.
                params.message = this.activity.getString(R.string.list_delete_msg, new Object[]{this.musicSet.getName()});
                params.negativeText = this.activity.getString(R.string.cancel);
                params.positiveText = this.activity.getString(R.string.delete);
                // Only the positive button starts deletion; cancel just closes the dialog.
                params.positiveListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        MusicSetMenu.this.confirmDelete(dialogInterface, which);
                    }
                };
                CustomDialog.showDialog(this.activity, params);
                break;
            case R.string.dlg_manage_artwork:
                dialog = ManageArtworkDialog.newInstance(ArtworkRequest.fromMusicSet(this.musicSet));
                break;
            case R.string.equalizer:
                AndroidUtil.start(this.activity, ActivityEqualizer.class);
                break;
            case R.string.play_next:
                shuffleAll = new Runnable() {
                    public void run() {
                        final ArrayList musics = MusicManager.getInstance().getMusicList(MusicSetMenu.this.musicSet);
                        MainHandler.getInstance().post(new Runnable() {
                            public void run() {
                                // The loaded songs are inserted to play next. This branch has no
                                // empty-list toast, unlike add_to_queue.
                                AudioController.getInstance().appendMusicsToNext(musics);
                            }
                        });
                    }
                };
                BackgroundExecutor.execute(shuffleAll);
                break;
            case R.string.rename:
            // Both rename labels open the same rename dialog; createItems decides which label is
            // shown.
            case R.string.rename_playlist:
                dialog = NewPlaylistDialog.newInstanceForSet(this.musicSet, NewPlaylistDialog.RENAME_SET);
                break;
            case R.string.select:
                // A null or empty set shows a toast and returns at once, skipping the dialog step
                // at the end.
                if (this.musicSet != null && this.musicSet.getMusicCount() != 0) {
                    ActivityEdit.open(this.activity, this.musicSet, null, 0);
                    break;
                }
                ToastUtils.show(this.activity, R.string.list_is_empty);
                return;
            case R.string.shuffle_all:
                shuffleAll = new Runnable() {
                    public void run() {
                        final ArrayList musics = MusicManager.getInstance().getMusicList(MusicSetMenu.this.musicSet);
                        MainHandler.getInstance().post(new Runnable() {
                            public void run() {
                                // Both the set and its loaded songs are handed to the player.
                                AudioController.getInstance().playMusicSetOrList(MusicSetMenu.this.musicSet, musics);
                            }
                        });
                    }
                };
                BackgroundExecutor.execute(shuffleAll);
                break;
            case R.string.sort_by:
                // The sort sub-menu opens at the same anchor view this popup was shown from.
                new MusicSetSortMenu(this.activity, this.musicSet).show(this.anchorView);
                break;
        }
        // Only the clear, artwork and rename branches assign dialog.
        if (dialog != null) {
            dialog.show(this.activity.getSupportFragmentManager(), null);
        }
    }

    private void confirmDelete(DialogInterface dialog, int which) {
        // Closes all open dialogs through BaseDialog.dismissAll before the loading indicator
        // appears.
        app.dialog.BaseDialog.dismissAll();
        DialogUtils.showLoading(this.activity, this.activity.getString(R.string.common_waiting));
        BackgroundExecutor.execute(new Runnable() {
            public void run() {
                MusicManager.getInstance().deleteMusicSet(MusicSetMenu.this.musicSet);
                // This runs on the background thread, so refreshMedia posts its dismissal to the
                // main thread.
                MusicSetMenu.this.refreshMedia();
                ToastUtils.show(MusicSetMenu.this.activity, R.string.delete_success);
                // Listeners are told to refresh once the set has been deleted.
                AudioController.getInstance().notifyListenersRefresh();
                // Leaving the screen is posted to the main thread because it goes through
                // onBackPressed.
                MainHandler.getInstance().post(new Runnable() {
                    public void run() {
                        MusicSetMenu.this.refreshMediaAndExit();
                    }
                });
            }
        });
    }

    // Dismisses the open dialogs on the main thread
    private void refreshMedia() {
        // Runs directly when already on the main thread and posts otherwise, so it can be called
        // from any thread.
        if (ThreadPools.isMainThread()) {
            app.dialog.BaseDialog.dismissAll();
        } else {
            MainHandler.getInstance().post(new Runnable() {
                public void run() {
                    app.dialog.BaseDialog.dismissAll();
                }
            });
        }
    }

    private void refreshMediaAndExit() {
        // The screen closes after deletion only when it is an ActivityPlaylistMusic; other
        // activities stay open.
        if (this.activity instanceof ActivityPlaylistMusic) {
            this.activity.onBackPressed();
        }
    }

    @Override
    protected List<PopupItem> createItems() {
        List<PopupItem> arrayList = new ArrayList();
        arrayList.add(PopupItem.create(R.string.shuffle_all));
        // Any id other than -1 gets play next, add to queue, add to list and, when supported, the
        // home-screen shortcut.
        boolean enqueueable = this.musicSet.getId() != -1;
        if (enqueueable) {
            arrayList.add(PopupItem.create(R.string.play_next));
        }
        // Ids -5, -4 and -8 get rename. Ids above 1 get rename_playlist instead, and also
        // delete_playlist further down. Ids 0 and 1, and any other negative id, get neither.
        if (this.musicSet.getId() == -5 || this.musicSet.getId() == -4 || this.musicSet.getId() == -8) {
            arrayList.add(PopupItem.create(R.string.rename));
        } else if (this.musicSet.getId() > 1) {
            arrayList.add(PopupItem.create(R.string.rename_playlist));
        }
        // Artwork management is offered only for ids -5, -4, -8 and -6.
        if (this.musicSet.getId() == -5 || this.musicSet.getId() == -4 || this.musicSet.getId() == -8 || this.musicSet.getId() == -6) {
            arrayList.add(PopupItem.create(R.string.dlg_manage_artwork));
        }
        if (this.musicSet.getId() != -1) {
            arrayList.add(PopupItem.create(R.string.add_to_queue));
        }
        if (this.musicSet.getId() != -1) {
            arrayList.add(PopupItem.create(R.string.add_to_list));
        }
        // The shortcut also needs ShortcutManagerUtils.isSupported to return true for this activity.
        if (enqueueable && ShortcutManagerUtils.isSupported(this.activity)) {
            arrayList.add(PopupItem.create(R.string.add_to_home_screen));
        }
        if (this.musicSet.getId() > 1) {
            arrayList.add(PopupItem.create(R.string.delete_playlist));
        }
        // The clear item appears only when CommonUtils returns a non-empty summary, and that
        // summary is shown under the item.
        String summary = CommonUtils.getClearSummary(this.activity, this.musicSet);
        if (!TextUtils.isEmpty(summary)) {
            arrayList.add(PopupItem.create(R.string.clear).setSummary(summary));
        }
        arrayList.add(PopupItem.create(R.string.equalizer));
        // Example: id -1 yields only shuffle_all, the clear item if its summary is non-empty, and
        // equalizer.
        return arrayList;
    }
}
