package app.popup;

import app.musicutil.AudioController;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import menu.MenuPopup;
import menu.PopupItem;

/**
 * A sort popup: one row per order (titles[i] sorts by styles[i], "Z-A" reversed), then one that
 * reverses the current order. The choice is stored by saveSort and the lists reload.
 */
abstract class SortMenu extends MenuPopup<BaseActivity> {
    private final int[] titles;
    private final String[] styles;

    SortMenu(BaseActivity activity, int[] titles, String[] styles) {
        super(activity, false);
        this.titles = titles;
        this.styles = styles;
        init();
    }

    /**
     * A null style keeps the stored one.
     */
    protected abstract void saveSort(String style, boolean reverse);

    protected abstract boolean isReverse();

    @Override
    protected List<PopupItem> createItems() {
        List<PopupItem> items = new ArrayList<>();
        for (int title : titles) {
            items.add(PopupItem.create(title));
        }
        items.add(PopupItem.create(R.string.sort_reverse_all));
        return items;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        int title = item.getTitleId();
        if (title == R.string.sort_reverse_all) {
            saveSort(null, !isReverse());
        } else {
            for (int i = 0; i < titles.length; i++) {
                if (titles[i] == title) {
                    saveSort(styles[i], title == R.string.sort_title_reverse);
                }
            }
        }
        AudioController.getInstance().notifyListenersRefresh();
    }
}
