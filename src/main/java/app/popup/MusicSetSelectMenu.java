/*
 * Menu for a whole category of music sets, identified by an int category. createItems always
 * offers select and equalizer, and adds view-as and sort-by entries with arrows for some
 * categories. onItemClick opens the equalizer, starts the multi-select editor, or opens a
 * category-specific sort or view sub-menu at the same anchor. When no list of sets was passed in,
 * select loads them in the background first and then starts the editor from the main thread.
 */
package app.popup;

import app.util.MainHandler;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.lb.library.AndroidUtil;

import app.data.BackgroundExecutor;
import app.data.MusicManager;

import menu.MenuPopup;
import menu.PopupItem;

import java.util.ArrayList;
import java.util.List;

public class MusicSetSelectMenu extends MenuPopup<BaseActivity> {
    private List<MusicSet> musicSets;
    private int category;

    public MusicSetSelectMenu(BaseActivity baseActivity, int i, List<MusicSet> list) {
        super(baseActivity, false);
        this.category = i;
        this.musicSets = list;
        init();
    }

    @Override
    protected List<PopupItem> createItems() {
        List<PopupItem> arrayList = new ArrayList<>();
        arrayList.add(PopupItem.create(R.string.select));
        // Categories -5, -4 and -8 get both view_as and sort_by. Category -6 gets only sort_by,
        // and any other category gets neither.
        if (this.category == -5 || this.category == -4 || this.category == -8) {
            arrayList.add(PopupItem.createWithArrow(R.string.view_as));
            arrayList.add(PopupItem.createWithArrow(R.string.sort_by));
        } else if (this.category == -6) {
            arrayList.add(PopupItem.createWithArrow(R.string.sort_by));
        }
        arrayList.add(PopupItem.create(R.string.equalizer));
        return arrayList;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        MenuPopup popup = null;
        switch (item.getTitleId()) {
            case R.string.equalizer:
                AndroidUtil.start(this.activity, ActivityEqualizer.class);
                return;
            case R.string.select:
                List<MusicSet> list = this.musicSets;
                // A null list is loaded by category on the BackgroundExecutor. The editor is
                // started through MainHandler once the sets are ready.
                if (list == null) {
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            final ArrayList sets = MusicManager.getInstance().getMusicSets(MusicSetSelectMenu.this.category);
                            MainHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    ActivityMusicSetEdit.startEditor(MusicSetSelectMenu.this.activity, MusicSetSelectMenu.this.category, sets, null, 0);
                                }
                            });
                        }
                    });
                    return;
                } else {
                    ActivityMusicSetEdit.startEditor(this.activity, this.category, list, null, 0);
                    return;
                }
            case R.string.sort_by:
                // Each category that has a sort entry maps to its own sub-menu class. An unmatched
                // category returns without showing anything.
                if (this.category == -5) {
                    popup = new TempoNative(this.activity);
                } else if (this.category == -4) {
                    popup = new NativeSettings(this.activity);
                } else if (this.category == -8) {
                    popup = new GroupSortMenu(this.activity);
                } else if (this.category == -6) {
                    popup = new VolumeNative(this.activity);
                } else {
                    return;
                }
                // Sub-menus reuse the anchor this popup was shown from.
                popup.show(this.anchorView);
                return;
            case R.string.view_as:
                // The category is passed on to the view-as menu.
                popup = new ViewAsMenu(this.activity, this.category);
                popup.show(this.anchorView);
                return;
            default:
                return;
        }
    }
}
