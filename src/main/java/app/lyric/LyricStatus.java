package app.lyric;

/**
 * How a song's lyrics were found. Besides the parse result codes (0 timed, 5 untimed, 3
 * unreadable, 4 empty) a load reports NOT_FOUND when the song has no lyric file; LOADING is the
 * state until then.
 */
public class LyricStatus {

    public static final int NOT_FOUND = 1;
    public static final int LOADING = 2;

    public interface StatusListener {
        void onStatusChanged(int status);
    }
}
