package app.popup;

import app.common.MusicPreferences;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;

/**
 * Sort popup of the artist list (the orders of ArtistSortDialog).
 */
public class NativeSettings extends SortMenu {

    public NativeSettings(BaseActivity activity) {
        super(activity, new int[]{R.string.sort_title, R.string.sort_title_reverse, R.string.sort_track_number, R.string.sort_album_number},
                new String[]{"artist", "artist", "music_count", "album_count"});
    }

    @Override
    protected void saveSort(String style, boolean reverse) {
        if (style != null) {
            MusicPreferences.getInstance().setArtistSortStyle(style);
        }
        MusicPreferences.getInstance().setArtistSortReverse(reverse);
    }

    @Override
    protected boolean isReverse() {
        return MusicPreferences.getInstance().isArtistSortReverse();
    }
}
