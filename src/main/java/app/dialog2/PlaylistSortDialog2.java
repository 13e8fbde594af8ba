/*
 * Sort menu for the playlist list. The sort key and reverse flag are stored in MusicPreferences
 * under "playlist_sort" and "playlist_sort_reverse", and listeners are refreshed after each save.
 * getMenuItems flags the option that matches the stored values, and onMenuItemClick maps each
 * option back to a key and a flag.
 */
package app.dialog2;

import audio.effect.music.equalizer.musicplayer.R;

import app.common.MusicPreferences;
import app.musicutil.AudioController;

import java.util.ArrayList;
import java.util.List;

public class PlaylistSortDialog2 extends SortDialog {
    public static PlaylistSortDialog2 newInstance() {
        return new PlaylistSortDialog2();
    }

    /**
     * A null sort keeps the stored key and writes only the reverse flag. The refresh is sent every
     * time.
     */
    private void saveSort(String sort, boolean reverse) {
        if (sort != null) {
            MusicPreferences.getInstance().putString("playlist_sort", sort);
        }
        MusicPreferences.getInstance().putBoolean("playlist_sort_reverse", reverse);
        AudioController.getInstance().notifyListenersRefresh();
    }

    @Override
    protected void onMenuItemClick(BaseMenuItem item) {
        dismissAllowingStateLoss();
        int title = item.getTitleId();
        String sort = null;
        // reverse starts as false, so choosing any key other than reverse title also clears a
        // previously stored reverse flag.
        boolean reverse = false;

        if (title == R.string.sort_default) {
            sort = "default";
        } else if (title == R.string.sort_title) {
            sort = "name";
        } else if (title == R.string.sort_title_reverse) {
            sort = "name";
            reverse = true;
        } else if (title == R.string.sort_track_number) {
            sort = "amount";
        } else if (title == R.string.sort_add_time) {
            sort = "date";
        } else if (title == R.string.sort_reverse_all) {
            // Nothing stored counts as false, so the first toggle turns reverse on.
            boolean oldReverse = MusicPreferences.getInstance().getBoolean("playlist_sort_reverse", false);
            sort = null; // 不改变排序类型，只改变逆序
            saveSort(sort, !oldReverse);
            return;
        }

        // A title with no matching branch leaves sort null, so nothing is saved or refreshed.
        if (sort != null) {
            saveSort(sort, reverse);
        }
    }

    @Override
    protected List<BaseMenuItem> getMenuItems() {
        // These defaults match the keys written above. With nothing stored, the Default option is
        // flagged.
        String currentSort = MusicPreferences.getInstance().getString("playlist_sort", "default");
        boolean isReverse = MusicPreferences.getInstance().getBoolean("playlist_sort_reverse", false);

        List<BaseMenuItem> items = new ArrayList<>();
        items.add(SortOption.createWithFlag(
                R.string.sort_default,
                "default".equals(currentSort)
        ).setIcon(R.drawable.vector_menu_playlist_sort_default));

        // The two name options depend on the reverse flag. Default, date and amount are flagged on
        // the key alone.
        items.add(SortOption.createWithFlag(
                R.string.sort_title,
                "name".equals(currentSort) && !isReverse
        ).setIcon(R.drawable.vector_menu_sort_a_z));

        items.add(SortOption.createWithFlag(
                R.string.sort_title_reverse,
                "name".equals(currentSort) && isReverse
        ).setIcon(R.drawable.vector_menu_sort_z_a));

        items.add(SortOption.createWithFlag(
                R.string.sort_add_time,
                "date".equals(currentSort)
        ).setIcon(R.drawable.vector_menu_sort_date));

        items.add(SortOption.createWithFlag(
                R.string.sort_track_number,
                "amount".equals(currentSort)
        ).setIcon(R.drawable.vector_menu_sort_track_number));

        items.add(SortOption.create(R.string.sort_reverse_all)
                .setIcon(R.drawable.vector_menu_sort_reverse));
        return items;
    }
}
