/*
 * Menu that adds the current play queue to a playlist or shares it. Both actions read the queue
 * from the AudioController singleton. When the queue size is zero, both fall back to an empty-list
 * toast.
 */
package app.popup;

import app.util.ToastUtils;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;

import app.common.CommonUtils;
import app.musicutil.AudioController;

import menu.MenuPopup;
import menu.PopupItem;

import java.util.ArrayList;
import java.util.List;

public class MusicAddMenu extends MenuPopup<BaseActivity> {
    public MusicAddMenu(BaseActivity baseActivity) {
        super(baseActivity, true);
    }

    @Override
    protected List<PopupItem> createItems() {
        List<PopupItem> arrayList = new ArrayList();
        arrayList.add(PopupItem.create(R.string.add_to_list));
        arrayList.add(PopupItem.create(R.string.share));
        return arrayList;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        int titleId = item.getTitleId();
        // The branching is inverted: add_to_list goes to the else-if and share goes to the inner
        // block. Any other id returns without a toast. Either action reaches the toast at the
        // bottom only when the queue is empty.
        if (titleId != R.string.add_to_list) {
            if (titleId != R.string.share) {
                return;
            }
            if (AudioController.getInstance().getQueueSize() != 0) {
                CommonUtils.shareMusics(this.activity, AudioController.getInstance().getMusicList(false));
                return;
            }
        } else if (AudioController.getInstance().getQueueSize() != 0) {
            ActivityPlaylistSelect.launch(this.activity, AudioController.getInstance().getMusicList(false), 0);
            return;
        }
        ToastUtils.show(this.activity, R.string.list_is_empty);
    }
}
