package com.prisario.music.util;

import android.app.Activity;

import app.common.MusicSetUtil;

import com.prisario.music.entity.MusicSet;

/**
 * The song set a screen was opened for.
 */
public class MusicSetProvider {

    /**
     * The set in the screen's intent under "KEY_MUSIC_SET"; all songs when there is none.
     */
    public static MusicSet getMusicSet(Activity activity) {
        MusicSet set = activity.getIntent().getParcelableExtra("KEY_MUSIC_SET");
        return set != null ? set : MusicSetUtil.songsSet(activity);
    }
}
