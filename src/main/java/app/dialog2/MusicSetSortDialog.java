/*
 * Sort menu for one music set, passed in the Bundle under "set". onMenuItemClick turns the chosen
 * option into a sort key and reverse flag and calls applySort. applySort stores both per set id in
 * MusicPreferences and then refreshes listeners. For the random key ("sort"), it first reshuffles
 * the set in the background. For other keys on sets with a positive id, it first re-queries the
 * set and updates its stored sort order in the background. Sets with an id of zero or less skip
 * the background work and refresh at once. getMenuItems flags the option that matches the stored
 * key, and adds the default option only for set id -5.
 */
package app.dialog2;

import app.util.AppHolder;
import app.util.ToastUtils;

import android.os.Bundle;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.common.MusicPreferences;
import app.musicutil.AudioController;
import app.data.BackgroundExecutor;
import app.data.MusicManager;

import java.util.ArrayList;
import java.util.List;

public class MusicSetSortDialog extends SortDialog {
    private MusicSet musicSet;

    public static MusicSetSortDialog newInstance(MusicSet set) {
        MusicSetSortDialog dialog = new MusicSetSortDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", set);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The toast uses the application context. This runs in the background task after the dialog
     * has already been dismissed.
     */
    private static void checkAndRefresh(MusicSet musicSet) {
        boolean exist = MusicManager.getInstance().shuffleMusicSet(musicSet.getId());
        if (!exist) {
            ToastUtils.show(AppHolder.getInstance().getContext(), R.string.list_is_empty);
        } else {
            AudioController.getInstance().notifyListenersRefresh();
        }
    }

    /**
     * applySort is static, so it can be called without a dialog. For example, sort "title",
     * reverse false and set id 3 store "title" and false for id 3. A background task then queries
     * the set's songs, updates their sort order for id 3, and refreshes listeners.
     */
    public static void applySort(String sort, boolean reverse, MusicSet musicSet) {
        if (sort != null) {
            MusicPreferences.getInstance().setSortStyle(musicSet.getId(), sort);
        }
        MusicPreferences.getInstance().setSortReverse(musicSet.getId(), reverse);

        Runnable runnable;
        // The random key goes to the shuffle path for any set id, including ids of zero or less.
        if ("sort".equals(sort)) {
            runnable = () -> checkAndRefresh(musicSet);
        } else {
            // Sets with an id of zero or less get no query or order update. Listeners are
            // refreshed on the calling thread, and the method returns before anything is sent to
            // the executor. This also applies to a reverse toggle, where sort is null.
            if (musicSet.getId() <= 0) {
                AudioController.getInstance().notifyListenersRefresh();
                return;
            }
            runnable = new Runnable() {
                @Override
                public void run() {
                    ArrayList<Music> musics = MusicManager.getInstance().queryMusicBySet(musicSet);
                    MusicManager.getInstance().updateSortOrder(musics, musicSet.getId());
                    AudioController.getInstance().notifyListenersRefresh();
                }
            };
        }
        BackgroundExecutor.execute(runnable);
    }

    @Override
    protected void onMenuItemClick(BaseMenuItem item) {
        dismissAllowingStateLoss();
        int title = item.getTitleId();
        String sort = null;

        if (title == R.string.sort_default) {
            // The default option exists only for set id -5, matching getMenuItems. For other ids
            // it is ignored.
            if (musicSet.getId() != -5) {
                return;
            }
            // For set -5, the default option stores "track", which is the key getMenuItems checks
            // to flag it.
            sort = "track";
        } else if (title == R.string.sort_title) {
            sort = "title";
        } else if (title == R.string.sort_title_reverse) {
            sort = "title";
            // Reverse title sort stores "title" with reverse set to true. Every other key reaches
            // the last line with reverse set to false.
            applySort(sort, true, musicSet);
            return;
        } else if (title == R.string.sort_year) {
            sort = "year";
        } else if (title == R.string.sort_artist) {
            sort = "artist";
        } else if (title == R.string.sort_album) {
            sort = "album";
        } else if (title == R.string.sort_folder) {
            sort = "folder_path";
        } else if (title == R.string.sort_add_time) {
            sort = "date";
        } else if (title == R.string.sort_size) {
            sort = "size";
        } else if (title == R.string.sort_random) {
            sort = "sort";
        } else if (title == R.string.sort_reverse) {
            // The toggle passes a null key, so the stored key stays and only the stored reverse
            // flag for this set is inverted.
            applySort(null, !MusicPreferences.getInstance().isSortReverse(musicSet.getId()), musicSet);
            return;
        } else {
            // Unknown titles do nothing beyond the dismissal above.
            return;
        }
        // Picking any key other than reverse title resets the reverse flag to false.
        applySort(sort, false, musicSet);
    }

    @Override
    public void readArguments(Bundle bundle) {
        musicSet = bundle.getParcelable("set");
    }

    @Override
    protected List<BaseMenuItem> getMenuItems() {
        String currentSort = MusicPreferences.getInstance().getSortStyle(musicSet.getId());
        boolean isReverse = MusicPreferences.getInstance().isSortReverse(musicSet.getId());

        List<BaseMenuItem> items = new ArrayList<>();
        if (musicSet.getId() == -5) {
            items.add(SortOption.createWithFlag(
                    R.string.sort_default,
                    "track".equals(currentSort)
            ).setIcon(R.drawable.vector_menu_sort_default));
        }

        // Only the two title options take the reverse flag into account. Every other option is
        // flagged on the key alone.
        items.add(SortOption.createWithFlag(
                R.string.sort_title,
                "title".equals(currentSort) && !isReverse
        ).setIcon(R.drawable.vector_menu_sort_a_z));

        items.add(SortOption.createWithFlag(
                R.string.sort_title_reverse,
                "title".equals(currentSort) && isReverse
        ).setIcon(R.drawable.vector_menu_sort_z_a));

        items.add(SortOption.createWithFlag(
                R.string.sort_year,
                "year".equals(currentSort)
        ).setIcon(R.drawable.vector_menu_sort_year));

        items.add(SortOption.createWithFlag(
                R.string.sort_artist,
                "artist".equals(currentSort)
        ).setIcon(R.drawable.vector_menu_sort_artist));

        items.add(SortOption.createWithFlag(
                R.string.sort_album,
                "album".equals(currentSort)
        ).setIcon(R.drawable.vector_menu_sort_album));

        items.add(SortOption.createWithFlag(
                R.string.sort_folder,
                "folder_path".equals(currentSort)
        ).setIcon(R.drawable.vector_menu_sort_folder));

        items.add(SortOption.createWithFlag(
                R.string.sort_add_time,
                "date".equals(currentSort)
        ).setIcon(R.drawable.vector_menu_sort_date));

        items.add(SortOption.createWithFlag(
                R.string.sort_size,
                "size".equals(currentSort)
        ).setIcon(R.drawable.vector_menu_sort_size));

        items.add(SortOption.createWithFlag(
                R.string.sort_random,
                "sort".equals(currentSort)
        ).setIcon(R.drawable.vector_menu_sort_radom));

        items.add(SortOption.create(R.string.sort_reverse)
                .setIcon(R.drawable.vector_menu_sort_reverse));
        return items;
    }
}
