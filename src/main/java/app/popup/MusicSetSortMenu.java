package app.popup;

import app.common.MusicPreferences;
import app.dialog2.MusicSetSortDialog;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

/**
 * Sort popup of the songs of one set (the orders of MusicSetSortDialog, which stores them).
 */
public class MusicSetSortMenu extends SortMenu {
    private final MusicSet musicSet;

    public MusicSetSortMenu(BaseActivity activity, MusicSet musicSet) {
        super(activity, musicSet.getId() == -5
                        ? new int[]{R.string.sort_default, R.string.sort_title, R.string.sort_title_reverse, R.string.sort_year, R.string.sort_artist, R.string.sort_album, R.string.sort_folder, R.string.sort_add_time, R.string.sort_size, R.string.sort_random}
                        : new int[]{R.string.sort_title, R.string.sort_title_reverse, R.string.sort_year, R.string.sort_artist, R.string.sort_album, R.string.sort_folder, R.string.sort_add_time, R.string.sort_size, R.string.sort_random},
                musicSet.getId() == -5
                        ? new String[]{"track", "title", "title", "year", "artist", "album", "folder_path", "date", "size", "sort"}
                        : new String[]{"title", "title", "year", "artist", "album", "folder_path", "date", "size", "sort"});
        this.musicSet = musicSet;
    }

    @Override
    protected void saveSort(String style, boolean reverse) {
        MusicSetSortDialog.applySort(style, reverse, musicSet);
    }

    @Override
    protected boolean isReverse() {
        return MusicPreferences.getInstance().isSortReverse(musicSet.getId());
    }
}
