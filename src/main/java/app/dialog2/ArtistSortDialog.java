/*
 * Presents the artist sort choices as a menu and stores the chosen one in MusicPreferences as a
 * style key plus a reverse flag. getMenuItems reads both stored values to mark the active option.
 * onMenuItemClick maps the tapped title id back to a key and hands it to applySort, which saves
 * the settings and asks AudioController to notify its listeners.
 */
package app.dialog2;

import app.base.BaseBottomSheetDialog.BaseMenuItem;
import app.common.MusicPreferences;
import app.musicutil.AudioController;

import audio.effect.music.equalizer.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class ArtistSortDialog extends SortDialog {
    public static ArtistSortDialog create() {
        return new ArtistSortDialog();
    }

    /**
     * A null key keeps the stored style and rewrites only the reverse flag. The flag is written on
     * every call, so picking any option other than reverse-all also resets it to the value passed.
     * The refresh runs after both writes, so listeners read the new settings.
     */
    private void applySort(String key, boolean reverse) {
        if (key != null) {
            MusicPreferences.getInstance().setArtistSortStyle(key);
        }
        MusicPreferences.getInstance().setArtistSortReverse(reverse);
        AudioController.getInstance().notifyListenersRefresh();
    }

    @Override
    protected void onMenuItemClick(BaseMenuItem item) {
        // The sheet closes before the preferences change, even when the tapped id matches no
        // branch below.
        dismissAllowingStateLoss();
        int id = item.getTitleId();
        if (id == R.string.sort_title) {
            applySort("artist", false);
        } else if (id == R.string.sort_title_reverse) {
            applySort("artist", true);
        } else if (id == R.string.sort_track_number) {
            applySort("music_count", false);
        } else if (id == R.string.sort_album_number) {
            applySort("album_count", false);
        } else if (id == R.string.sort_reverse_all) {
            // Reverse-all keeps the current style and flips the stored flag; for example, true
            // with style "music_count" becomes false with the same style.
            applySort(null, !MusicPreferences.getInstance().isArtistSortReverse());
        }
    }

    @Override
    protected List<BaseMenuItem> getMenuItems() {
        String style = MusicPreferences.getInstance().getArtistSortStyle();
        boolean reverse = MusicPreferences.getInstance().isArtistSortReverse();
        List<BaseMenuItem> items = new ArrayList<>();
        // The title and reversed-title rows share the "artist" key and are told apart by the flag,
        // while the count rows are marked by key alone whatever the flag is. Reverse-all is built
        // without a flag.
        items.add(SortOption.createWithFlag(R.string.sort_title, "artist".equals(style) && !reverse).setIcon(R.drawable.vector_menu_sort_a_z));
        items.add(SortOption.createWithFlag(R.string.sort_title_reverse, "artist".equals(style) && reverse).setIcon(R.drawable.vector_menu_sort_z_a));
        items.add(SortOption.createWithFlag(R.string.sort_track_number, "music_count".equals(style)).setIcon(R.drawable.vector_menu_sort_track_number));
        items.add(SortOption.createWithFlag(R.string.sort_album_number, "album_count".equals(style)).setIcon(R.drawable.vector_menu_sort_album_number));
        items.add(SortOption.create(R.string.sort_reverse_all).setIcon(R.drawable.vector_menu_sort_reverse));
        return items;
    }
}
