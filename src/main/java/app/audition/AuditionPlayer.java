package app.audition;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import app.util.LogUtil;

import com.prisario.music.entity.Music;

/**
 * A player for previewing one song apart from the app's player (the audition dialog, the audio
 * editor). It plays within a range, the clip: play starts at the clip's start unless the position
 * is inside it, and reaching the clip's end pauses it. The listener hears of play and pause and of
 * the position while playing (on the main thread).
 */
public class AuditionPlayer implements MediaPlayer.OnCompletionListener {
    private static final int PROGRESS_INTERVAL = 50;
    private static final int FAST_STEP = 1000;

    private final Music music;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private AuditionListener listener;
    private boolean playing;
    private int clipStart;
    private int clipEnd = Integer.MAX_VALUE;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (!playing) return;
            int position = player.getCurrentPosition();
            if (listener != null) listener.onProgressUpdate(position);
            if (position >= clipEnd) {
                pause();
                if (listener != null) listener.onClipPlaybackStopped(true);
            } else {
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public AuditionPlayer(Music music) {
        this.music = music;
        prepare();
    }

    public void setListener(AuditionListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the song, unless it is open already.
     */
    public void prepare() {
        if (player != null) return;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(music.getPath());
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(this);
            player = mediaPlayer;
        } catch (Exception e) {
            LogUtil.error("AuditionPlayer", e);
            mediaPlayer.release();
        }
    }

    public boolean isReady() {
        return player != null;
    }

    public int getDurationMs() {
        return player != null ? player.getDuration() : 0;
    }

    /**
     * The position in ms, or -1 when the song could not be opened.
     */
    public int getPosition() {
        return player != null ? player.getCurrentPosition() : -1;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setClipStart(int ms) {
        clipStart = Math.max(0, ms);
    }

    public void setClipEnd(int ms) {
        clipEnd = ms;
    }

    public void play() {
        if (player == null || playing) return;
        int position = player.getCurrentPosition();
        if (position < clipStart || position >= Math.min(clipEnd, player.getDuration())) {
            player.seekTo(clipStart);
        }
        player.start();
        setPlaying(true);
        handler.post(progress);
    }

    public void pause() {
        if (player == null || !playing) return;
        player.pause();
        setPlaying(false);
    }

    public void togglePlay() {
        if (playing) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Pauses and goes back to the clip's start.
     */
    public void stop() {
        if (player == null) return;
        pause();
        seekTo(clipStart);
    }

    public void seekTo(int ms) {
        if (player == null) return;
        player.seekTo(ms);
        if (listener != null) listener.onProgressUpdate(ms);
    }

    public void fastForward() {
        if (player == null) return;
        seekTo(Math.min(player.getCurrentPosition() + FAST_STEP, Math.min(clipEnd, player.getDuration())));
    }

    public void fastRewind() {
        if (player == null) return;
        seekTo(Math.max(player.getCurrentPosition() - FAST_STEP, clipStart));
    }

    public void release() {
        handler.removeCallbacks(progress);
        playing = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        setPlaying(false);
        if (listener != null) listener.onClipPlaybackStopped(true);
    }

    private void setPlaying(boolean playing) {
        this.playing = playing;
        if (!playing) handler.removeCallbacks(progress);
        if (listener != null) listener.onPlayingChanged(playing);
    }

    public interface AuditionListener {
        void onPlayingChanged(boolean playing);

        void onProgressUpdate(int progress);

        /**
         * Playing stopped at the clip's end (or the song's); completed is true then.
         */
        default void onClipPlaybackStopped(boolean completed) {
        }
    }
}
