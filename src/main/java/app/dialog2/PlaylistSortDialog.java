/*
 * Presents the folder sort choices as a menu backed by the folder sort style and reverse flag in
 * MusicPreferences. getMenuItems reads both values to mark the active option. onMenuItemClick maps
 * the tapped title id to a key and passes it to applySort, which saves the settings and asks
 * AudioController to notify listeners.
 */
package app.dialog2;

import app.base.BaseBottomSheetDialog.BaseMenuItem;
import app.common.MusicPreferences;
import app.musicutil.AudioController;

import audio.effect.music.equalizer.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class PlaylistSortDialog extends SortDialog {
    public static PlaylistSortDialog create() {
        return new PlaylistSortDialog();
    }

    /**
     * A null key leaves the stored style as it is. The reverse flag is always written, so any
     * option other than reverse-all resets it to the value passed, and the refresh follows both
     * writes.
     */
    private void applySort(String key, boolean reverse) {
        if (key != null) {
            MusicPreferences.getInstance().setFolderSortStyle(key);
        }
        MusicPreferences.getInstance().setFolderSortReverse(reverse);
        AudioController.getInstance().notifyListenersRefresh();
    }

    @Override
    protected void onMenuItemClick(BaseMenuItem item) {
        // The sheet is closed before the settings change, so the refresh reaches listeners after
        // it is gone.
        dismissAllowingStateLoss();
        int id = item.getTitleId();
        if (id == R.string.sort_title) {
            applySort("name", false);
        } else if (id == R.string.sort_title_reverse) {
            applySort("name", true);
        } else if (id == R.string.sort_track_number) {
            applySort("amount", false);
        } else if (id == R.string.sort_add_time) {
            applySort("date", false);
        } else if (id == R.string.sort_reverse_all) {
            // Reverse-all keeps the current style and flips the flag; for example, "date" with
            // false becomes "date" with true.
            applySort(null, !MusicPreferences.getInstance().isFolderSortReverse());
        }
    }

    @Override
    protected List<BaseMenuItem> getMenuItems() {
        String style = MusicPreferences.getInstance().getFolderSortStyle();
        boolean reverse = MusicPreferences.getInstance().isFolderSortReverse();
        List<BaseMenuItem> items = new ArrayList<>();
        // Only the two title rows check the flag; "amount" and "date" are marked by key alone, and
        // reverse-all never shows a mark.
        items.add(SortOption.createWithFlag(R.string.sort_title, "name".equals(style) && !reverse).setIcon(R.drawable.vector_menu_sort_a_z));
        items.add(SortOption.createWithFlag(R.string.sort_title_reverse, "name".equals(style) && reverse).setIcon(R.drawable.vector_menu_sort_z_a));
        items.add(SortOption.createWithFlag(R.string.sort_track_number, "amount".equals(style)).setIcon(R.drawable.vector_menu_sort_track_number));
        items.add(SortOption.createWithFlag(R.string.sort_add_time, "date".equals(style)).setIcon(R.drawable.vector_menu_sort_date));
        items.add(SortOption.create(R.string.sort_reverse_all).setIcon(R.drawable.vector_menu_sort_reverse));
        return items;
    }
}
