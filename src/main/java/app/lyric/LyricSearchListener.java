package app.lyric;

import android.content.Context;

import app.lrc.LyricLines;

/**
 * Follows an online lyric search (LyricSearchManager). Calls come on the main thread.
 */
public interface LyricSearchListener {

    /**
     * Whether this listener belongs to the screen (context) whose searches are being dropped.
     */
    boolean matchesContext(Context context);

    void onSearchStarted(LyricSearchTask task);

    boolean isSearchEnabled(LyricSearchTask task);

    /**
     * The best match read and parsed; its mode is LyricStatus.NOT_FOUND when nothing was found.
     */
    void onLyricLoaded(LyricSearchTask task, LyricLines lyricLines);
}
