package app.popup;

import app.common.MusicPreferences;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;

/**
 * Sort popup of the folder list (the orders of PlaylistSortDialog).
 */
public class VolumeNative extends SortMenu {

    public VolumeNative(BaseActivity activity) {
        super(activity, new int[]{R.string.sort_title, R.string.sort_title_reverse, R.string.sort_track_number, R.string.sort_add_time},
                new String[]{"name", "name", "amount", "date"});
    }

    @Override
    protected void saveSort(String style, boolean reverse) {
        if (style != null) {
            MusicPreferences.getInstance().setFolderSortStyle(style);
        }
        MusicPreferences.getInstance().setFolderSortReverse(reverse);
    }

    @Override
    protected boolean isReverse() {
        return MusicPreferences.getInstance().isFolderSortReverse();
    }
}
