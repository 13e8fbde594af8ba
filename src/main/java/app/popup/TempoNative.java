package app.popup;

import app.common.MusicPreferences;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;

/**
 * Sort popup of the album list (the orders of SongSortDialog).
 */
public class TempoNative extends SortMenu {

    public TempoNative(BaseActivity activity) {
        super(activity, new int[]{R.string.sort_title, R.string.sort_title_reverse, R.string.sort_year, R.string.sort_artist, R.string.sort_track_number, R.string.sort_add_time},
                new String[]{"album", "album", "year", "artist", "music_count", "max(date)"});
    }

    @Override
    protected void saveSort(String style, boolean reverse) {
        if (style != null) {
            MusicPreferences.getInstance().setAlbumSortStyle(style);
        }
        MusicPreferences.getInstance().setAlbumSortReverse(reverse);
    }

    @Override
    protected boolean isReverse() {
        return MusicPreferences.getInstance().isAlbumSortReverse();
    }
}
