package app.search;

import android.app.Activity;

import com.prisario.music.activity.ActivityLrcNetSearch;
import com.prisario.music.entity.Music;

import app.lyricsearch.LyricSearchManager;

/**
 * Opens the online lyric search for a song. The screen's own pending automatic searches are
 * dropped, as the user now picks the lyrics.
 */
public class LyricSearchLauncher {

    public static void launch(Activity activity, Music music, String query) {
        LyricSearchManager.getInstance().cancel(activity);
        ActivityLrcNetSearch.start(activity, music, query);
    }
}
