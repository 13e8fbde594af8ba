package app.player;

import com.prisario.music.entity.Music;

/**
 * How a song ended. Error codes: 1 the file is missing, 2 the file cannot be played (format), 3
 * playback broke off and the same song may be tried again, 0 any other error.
 */
public class CompletionResult {
    private final Music music;
    private final boolean error;
    private final int errorCode;
    private final boolean delayed;
    private final boolean retry;

    private CompletionResult(Music music, boolean error, int errorCode, boolean delayed, boolean retry) {
        this.music = music;
        this.error = error;
        this.errorCode = errorCode;
        this.delayed = delayed;
        this.retry = retry;
    }

    /**
     * The song played to its end. delayed asks for a pause before the next song (no gapless
     * playback).
     */
    public static CompletionResult completed(Music music, boolean delayed) {
        return new CompletionResult(music, false, 0, delayed, false);
    }

    /**
     * retry is true when the song was meant to play, so the queue should move on (or, for code 3,
     * try it again).
     */
    public static CompletionResult error(Music music, int errorCode, boolean retry) {
        return new CompletionResult(music, true, errorCode, false, retry);
    }

    public Music getMusic() {
        return music;
    }

    public boolean isError() {
        return error;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isDelayed() {
        return delayed;
    }

    public boolean shouldRetry() {
        return retry;
    }

    @Override
    public String toString() {
        return "CompletionResult{music=" + music + ", error=" + error + ", errorCode=" + errorCode
                + ", delayed=" + delayed + ", retry=" + retry + '}';
    }
}
