/*
 * Sort menu for the genre list. The chosen key and reverse flag are stored in MusicPreferences
 * under "genre_sort" and "genre_sort_reverse", and then listeners are told to refresh.
 * getMenuItems flags the option that matches the stored values, and onMenuItemClick maps each
 * option back to a key and a flag.
 */
package app.dialog2;

import audio.effect.music.equalizer.musicplayer.R;

import app.common.MusicPreferences;
import app.musicutil.AudioController;

import java.util.ArrayList;
import java.util.List;

public class GenreSortDialog extends SortDialog {
    public static GenreSortDialog newInstance() {
        return new GenreSortDialog();
    }

    /**
     * A null sort keeps the stored key and writes only the reverse flag. The refresh is sent in
     * every case.
     */
    private void saveSort(String sort, boolean reverse) {
        if (sort != null) {
            MusicPreferences.getInstance().putString("genre_sort", sort);
        }
        MusicPreferences.getInstance().putBoolean("genre_sort_reverse", reverse);
        AudioController.getInstance().notifyListenersRefresh();
    }

    @Override
    protected void onMenuItemClick(BaseMenuItem item) {
        dismissAllowingStateLoss();
        int title = item.getTitleId();
        // The two title options write the reverse flag explicitly. The song-count option
        // ("music_count") always resets it to false.
        if (title == R.string.sort_title) {
            saveSort("genres", false);
        } else if (title == R.string.sort_title_reverse) {
            saveSort("genres", true);
        } else if (title == R.string.sort_track_number) {
            saveSort("music_count", false);
        } else if (title == R.string.sort_reverse_all) {
            // The reverse flag is inverted. Nothing stored yet counts as false, so the first use
            // sets it to true.
            boolean oldReverse = MusicPreferences.getInstance().getBoolean("genre_sort_reverse", false);
            saveSort(null, !oldReverse);
        }
    }

    @Override
    protected List<BaseMenuItem> getMenuItems() {
        // These defaults match the keys that onMenuItemClick writes. With nothing stored, the
        // ascending genre option is flagged.
        String currentSort = MusicPreferences.getInstance().getString("genre_sort", "genres");
        boolean isReverse = MusicPreferences.getInstance().getBoolean("genre_sort_reverse", false);

        List<BaseMenuItem> items = new ArrayList<>();
        items.add(SortOption.createWithFlag(
                R.string.sort_title,
                "genres".equals(currentSort) && !isReverse
        ).setIcon(R.drawable.vector_menu_sort_a_z));

        items.add(SortOption.createWithFlag(
                R.string.sort_title_reverse,
                "genres".equals(currentSort) && isReverse
        ).setIcon(R.drawable.vector_menu_sort_z_a));

        // The song-count option is flagged whatever the reverse flag is, unlike the two title
        // options.
        items.add(SortOption.createWithFlag(
                R.string.sort_track_number,
                "music_count".equals(currentSort)
        ).setIcon(R.drawable.vector_menu_sort_track_number));

        items.add(SortOption.create(R.string.sort_reverse_all)
                .setIcon(R.drawable.vector_menu_sort_reverse));
        return items;
    }
}
