/*
 * Two-item menu for the lock screen activity. One entry opens the lock dialog through LockHelper.
 * The other asks the user to confirm exit and, once confirmed, runs a QuitTask.
 */
package app.popup;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.LockActivity;

import app.common.PlaybackUtils;

import lock.LockHelper;

import menu.MenuPopup;
import menu.PopupItem;

import quit.QuitTask;

import java.util.ArrayList;
import java.util.List;

public class LockMenu extends MenuPopup<LockActivity> {

    public LockMenu(LockActivity activity) {
        // Passes true to the base class. Unlike the constructors here that pass false, it does not
        // call init().
        super(activity, true);
    }

    @Override
    protected List<PopupItem> createItems() {
        List<PopupItem> itemList = new ArrayList<>(2);
        itemList.add(PopupItem.create(R.string.lock_dialog_title));
        itemList.add(PopupItem.create(R.string.adv_quit));
        return itemList;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        // The popup is dismissed before any dialog opens.
        dismiss();
        int itemId = item.getTitleId();
        if (itemId == R.string.lock_dialog_title) {
            LockHelper.showLockDialog(this.activity);
        } else if (itemId == R.string.adv_quit) {
            PlaybackUtils.showExitConfirm(this.activity, new Runnable() {
                @Override
                public void run() {
                    // Runs only if the user confirms in the exit dialog.
                    new QuitTask().quit();
                }
            });
        }
    }
}
