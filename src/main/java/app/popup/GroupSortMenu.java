package app.popup;

import app.common.MusicPreferences;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;

/**
 * Sort popup of the genre list (the orders of GenreSortDialog).
 */
public class GroupSortMenu extends SortMenu {

    public GroupSortMenu(BaseActivity activity) {
        super(activity, new int[]{R.string.sort_title, R.string.sort_title_reverse, R.string.sort_track_number},
                new String[]{"genres", "genres", "music_count"});
    }

    @Override
    protected void saveSort(String style, boolean reverse) {
        if (style != null) {
            MusicPreferences.getInstance().putString("genre_sort", style);
        }
        MusicPreferences.getInstance().putBoolean("genre_sort_reverse", reverse);
    }

    @Override
    protected boolean isReverse() {
        return MusicPreferences.getInstance().getBoolean("genre_sort_reverse", false);
    }
}
