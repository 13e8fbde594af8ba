/*
 * Action menu for a selection of music sets, shown above its anchor. With exactly one set it
 * offers rename and share; with any other count it offers only share. Rename opens the rename
 * dialog for the first set. Share gathers the songs of all selected sets on the I/O executor, then
 * shares them from the main thread, either singly or as a batch.
 */
package app.popup;

import app.util.DensityUtil;
import app.util.LayoutDirectionUtil;
import app.util.MainHandler;
import app.util.ToastUtils;

import android.view.Gravity;
import android.view.View;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.common.CommonUtils;
import app.dialog2.NewPlaylistDialog;
import app.musicutil.MusicListUtil;
import app.thread.ThreadPools;

import menu.MenuPopup;
import menu.PopupItem;

import java.util.ArrayList;
import java.util.List;

public class MusicShareMenu extends MenuPopup<BaseActivity> {
    private List<MusicSet> musicSets;

    public MusicShareMenu(BaseActivity baseActivity, List<MusicSet> list) {
        super(baseActivity, false);
        this.musicSets = list;
        init();
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected int getGravity() {
        // Uses right and top in left-to-right layouts, and left and top in RTL.
        boolean rtl = LayoutDirectionUtil.isRtl(this.activity);
        int horizontalGravity = Gravity.RIGHT;
        if (rtl) {
            horizontalGravity = Gravity.LEFT;
        }
        return horizontalGravity | Gravity.TOP;
    }

    @Override
    protected int[] getLocation(View view) {
        // Place the popup above the anchor, leaving room for its items
        int offset = DensityUtil.dp2px(this.activity, 48f) * (this.musicSets.size() == 1 ? 2 : 1) + 10;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The x value is discarded, so only the vertical position comes from the anchor.
        location[0] = 0;
        // Example: at a density of 2, one set gives 96*2+10 = 202px, and two or more sets give
        // 96+10 = 106px, matching the one share item.
        location[1] -= offset;
        return location;
    }

    @Override
    protected List<PopupItem> createItems() {
        List<PopupItem> arrayList = new ArrayList();
        // Rename is added only when exactly one set is selected, which is the same condition that
        // doubles the offset in getLocation.
        if (this.musicSets.size() == 1) {
            arrayList.add(PopupItem.create(R.string.rename));
        }
        arrayList.add(PopupItem.create(R.string.share));
        return arrayList;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        int titleId = item.getTitleId();
        // The branching is inverted: rename goes to the else-if at the bottom and share runs the
        // block below. Any other id does nothing.
        if (titleId != R.string.rename) {
            if (titleId == R.string.share) {
                ThreadPools.getIoExecutor().execute(new Runnable() {
                    public void run() {
                        // Songs from all selected sets are gathered off the main thread.
                        final List musics = MusicListUtil.collectMusics(MusicShareMenu.this.musicSets, true);
                        // An empty result only shows a toast, and nothing is posted.
                        if (musics.isEmpty()) {
                            ToastUtils.show(MusicShareMenu.this.activity, R.string.select_musics_empty);
                        } else {
                            MainHandler.getInstance().post(new Runnable() {
                                public void run() {
                                    // One song uses single-song sharing; several use batch
                                    // sharing.
                                    boolean multiple = musics.size() > 1;
                                    if (multiple) {
                                        CommonUtils.shareMusics(MusicShareMenu.this.activity, musics);
                                    } else {
                                        CommonUtils.shareMusic(MusicShareMenu.this.activity, (Music) musics.get(0));
                                    }
                                }
                            });
                        }
                    }
                });
            }
        } else if (!this.musicSets.isEmpty()) {
            // Rename always targets the first set. An empty list does nothing.
            NewPlaylistDialog.newInstanceForSet(this.musicSets.get(0), NewPlaylistDialog.RENAME_SET).show(this.activity.getSupportFragmentManager(), null);
        }
    }
}
