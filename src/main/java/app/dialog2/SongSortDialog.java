/*
 * Presents sort choices stored as the album sort style and reverse flag in MusicPreferences as a
 * menu. getMenuItems reads both values to mark the active option. onMenuItemClick maps the tapped
 * title id to a key such as "year" or "max(date)" and passes it to applySort. applySort writes the
 * settings and asks AudioController to notify its listeners.
 */
package app.dialog2;

import app.base.BaseBottomSheetDialog.BaseMenuItem;
import app.common.MusicPreferences;
import app.musicutil.AudioController;

import audio.effect.music.equalizer.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class SongSortDialog extends SortDialog {
    public static SongSortDialog create() {
        return new SongSortDialog();
    }

    /**
     * A null key keeps the stored style. The reverse flag is written every time, so any option
     * except reverse-all resets it, and the refresh comes after both writes.
     */
    private void applySort(String key, boolean reverse) {
        if (key != null) {
            MusicPreferences.getInstance().setAlbumSortStyle(key);
        }
        MusicPreferences.getInstance().setAlbumSortReverse(reverse);
        AudioController.getInstance().notifyListenersRefresh();
    }

    @Override
    protected void onMenuItemClick(BaseMenuItem item) {
        // The sheet closes first, even if the tapped id matches none of the options.
        dismissAllowingStateLoss();
        int id = item.getTitleId();
        if (id == R.string.sort_title) {
            applySort("album", false);
        } else if (id == R.string.sort_title_reverse) {
            applySort("album", true);
        } else if (id == R.string.sort_year) {
            applySort("year", false);
        } else if (id == R.string.sort_artist) {
            applySort("artist", false);
        } else if (id == R.string.sort_track_number) {
            applySort("music_count", false);
        } else if (id == R.string.sort_add_time) {
            // "max(date)" is stored verbatim, and getMenuItems compares against the same string to
            // mark this option.
            applySort("max(date)", false);
        } else if (id == R.string.sort_reverse_all) {
            // Reverse-all keeps the current key and flips the flag; for example, "year" with false
            // becomes "year" with true.
            applySort(null, !MusicPreferences.getInstance().isAlbumSortReverse());
        }
    }

    @Override
    protected List<BaseMenuItem> getMenuItems() {
        String style = MusicPreferences.getInstance().getAlbumSortStyle();
        boolean reverse = MusicPreferences.getInstance().isAlbumSortReverse();
        List<BaseMenuItem> items = new ArrayList<>();
        // The two title rows share the "album" key and differ by the flag. Year, artist, count and
        // date rows are marked by key alone, and reverse-all never shows a mark.
        items.add(SortOption.createWithFlag(R.string.sort_title, "album".equals(style) && !reverse).setIcon(R.drawable.vector_menu_sort_a_z));
        items.add(SortOption.createWithFlag(R.string.sort_title_reverse, "album".equals(style) && reverse).setIcon(R.drawable.vector_menu_sort_z_a));
        items.add(SortOption.createWithFlag(R.string.sort_year, "year".equals(style)).setIcon(R.drawable.vector_menu_sort_year));
        items.add(SortOption.createWithFlag(R.string.sort_artist, "artist".equals(style)).setIcon(R.drawable.vector_menu_sort_artist));
        items.add(SortOption.createWithFlag(R.string.sort_track_number, "music_count".equals(style)).setIcon(R.drawable.vector_menu_sort_track_number));
        items.add(SortOption.createWithFlag(R.string.sort_add_time, "max(date)".equals(style)).setIcon(R.drawable.vector_menu_sort_date));
        items.add(SortOption.create(R.string.sort_reverse_all).setIcon(R.drawable.vector_menu_sort_reverse));
        return items;
    }
}
