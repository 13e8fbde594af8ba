/*
 * Two-item action menu for a selection of songs inside a music set, placed above its anchor on the
 * side chosen by layout direction. The first item is either delete or remove-from-list, decided by
 * the set's id. Choosing it opens a CommonDialog built from a DialogData that carries the songs,
 * plus the set when removing. Share hands the songs to CommonUtils, either singly or as a batch.
 */
package app.popup;

import android.view.Gravity;
import android.view.View;

import audio.effect.music.equalizer.musicplayer.R;

import app.base.BaseDialog;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.util.DensityUtil;
import app.util.LayoutDirectionUtil;

import app.common.CommonUtils;
import app.dialog2.CommonDialog;

import app.binding.DialogData;

import menu.MenuPopup;
import menu.PopupItem;

import java.util.ArrayList;
import java.util.List;

public class MusicMoreMenu extends MenuPopup<BaseActivity> {
    private MusicSet musicSet;
    private ArrayList<Music> musics;

    public MusicMoreMenu(BaseActivity baseActivity, MusicSet musicSet, ArrayList<Music> list) {
        super(baseActivity, false);
        this.musicSet = musicSet;
        this.musics = list;
        init();
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected int getGravity() {
        // Uses the right edge in left-to-right layouts and the left edge in RTL, always aligned to
        // the top.
        boolean rtl = LayoutDirectionUtil.isRtl(this.activity);
        int horizontalGravity = Gravity.RIGHT;
        if (rtl) {
            horizontalGravity = Gravity.LEFT;
        }
        return horizontalGravity | Gravity.TOP;
    }

    @Override
    protected int[] getLocation(View view) {
        // Place the popup above the anchor, leaving room for its two items
        int offset = DensityUtil.dp2px(this.activity, 48f) * 2 + 10;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The x value is discarded, so only the vertical position comes from the anchor.
        location[0] = 0;
        // Example: at a density of 2, 48dp is 96px, so the popup's top sits 96*2+10 = 202px above
        // the anchor's top.
        location[1] -= offset;
        return location;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        int titleId = item.getTitleId();
        BaseDialog dialog = null;
        if (titleId == R.string.remove_from_list) {
            // Dialog type 2 receives both the songs and the set. Type 1 below receives only the
            // songs.
            dialog = CommonDialog.newInstanceWithData(2, new DialogData().setMusics(this.musics).setMusicSet(this.musicSet));
        } else if (titleId == R.string.delete) {
            dialog = CommonDialog.newInstanceWithData(1, new DialogData().setMusics(this.musics));
        } else if (titleId == R.string.share) {
            // One song uses the single-song share; two or more use the batch share.
            boolean multiple = this.musics.size() > 1;
            if (multiple) {
                CommonUtils.shareMusics(this.activity, this.musics);
            } else {
                CommonUtils.shareMusic(this.activity, this.musics.get(0));
            }
        }
        // Share leaves dialog null, so nothing more is shown for it.
        if (dialog != null) {
            dialog.show(this.activity.getSupportFragmentManager(), null);
        }
    }

    @Override
    protected List<PopupItem> createItems() {
        List<PopupItem> arrayList = new ArrayList();
        // Ids -11 and -2, and any positive id, make this null and give remove_from_list. Any other
        // id gives delete. Example: id 5 gives remove_from_list, and id -3 gives delete.
        Object deletable = (this.musicSet.getId() == -11 || this.musicSet.getId() == -2 || this.musicSet.getId() > 0) ? null : 1;
        arrayList.add(PopupItem.create(deletable != null ? R.string.delete : R.string.remove_from_list));
        arrayList.add(PopupItem.create(R.string.share));
        return arrayList;
    }
}
