package app.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.prisario.music.entity.Music;

import java.io.File;

import app.common.MusicPreferences;
import app.util.LogUtil;
import app.util.MusicFilter;

/**
 * Plays one song at a time with android.media.MediaPlayer on its own "player" thread. The public
 * methods may be called from any thread: they note the wanted state at once (so isPlaying(),
 * isPaused() and getCurrentMusic() answer for the last request) and do the player work on the
 * player thread, in the order asked. Listener calls arrive on the main thread.
 * <p>
 * play() flags: 1 start playing; 2 start playing, but a song that is loaded already goes on where
 * it is; 4 load the song again even when it is the loaded one; 8 load without playing; 16 a
 * restore at start-up (not reported as a new song, position not saved).
 * <p>
 * The last song and its position are saved in MusicPreferences (musicProgress) while playing, on
 * pause, seek and stop, for the restore at the next start.
 */
public class PlaybackEngine {
    private static final int FLAG_START = 1;
    private static final int FLAG_KEEP_SAME = 2;
    private static final int FLAG_RELOAD = 4;
    private static final int FLAG_PAUSED = 8;
    private static final int FLAG_RESTORE = 16;

    private static final int STATE_NONE = 0;
    private static final int STATE_PAUSED = 1;
    private static final int STATE_PLAYING = 2;

    private static final long PROGRESS_INTERVAL = 500;
    private static final long FADE_STEP = 50;

    private final Handler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AudioPlayer audioPlayer;
    private PlayerListener listener;

    private volatile Music current = Music.empty();
    private volatile int state = STATE_NONE;
    private volatile int position;
    private volatile int duration;
    private volatile int fadeDuration;
    private volatile boolean gapless;
    private volatile boolean looping;

    // Used on the player thread only.
    private MediaPlayer mediaPlayer;
    private Music loaded;
    private boolean reportedPlaying;
    private float fadeVolume = 1f;
    private float fadeTarget = 1f;
    private float fadeStep;
    private Runnable afterFade;
    private int savedPosition = -1;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (state == STATE_PLAYING && mediaPlayer != null && loaded != null) {
                position = mediaPlayer.getCurrentPosition();
                reportProgress();
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private final Runnable fadeTask = new Runnable() {
        @Override
        public void run() {
            fadeVolume = fadeStep > 0 ? Math.min(fadeTarget, fadeVolume + fadeStep) : Math.max(fadeTarget, fadeVolume + fadeStep);
            applyVolume();
            if (fadeVolume == fadeTarget) {
                Runnable after = afterFade;
                afterFade = null;
                if (after != null) after.run();
            } else {
                handler.postDelayed(this, FADE_STEP);
            }
        }
    };

    public PlaybackEngine() {
        HandlerThread thread = new HandlerThread("player");
        thread.start();
        handler = new Handler(thread.getLooper());
        MusicPreferences preferences = MusicPreferences.getInstance();
        gapless = preferences.getBoolean("gapless_playback", true);
        fadeDuration = gapless ? 0 : preferences.getInt("fade_duration", 3000);
        audioPlayer = new AudioPlayer(preferences.getInt("replay_gain_mode", 0),
                preferences.getFloat("preamp_with_tag", 0f), preferences.getFloat("preamp_without_tag", 0f));
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Runs the task on the player thread.
     */
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void play(Music music, int flags) {
        boolean start = (flags & (FLAG_START | FLAG_KEEP_SAME)) != 0 && (flags & FLAG_PAUSED) == 0;
        boolean same = state != STATE_NONE && music.equals(current) && (flags & FLAG_RELOAD) == 0;
        current = music;
        if (same) {
            if (start && state != STATE_PLAYING) {
                resume();
            }
            return;
        }
        state = TextUtils.isEmpty(music.getPath()) ? STATE_NONE : start ? STATE_PLAYING : STATE_PAUSED;
        position = 0;
        duration = music.getDuration();
        handler.post(() -> load(music, flags, start));
    }

    /**
     * Fades out over the fade duration, then pauses.
     */
    public void pause() {
        if (state != STATE_PLAYING) return;
        state = STATE_PAUSED;
        handler.post(() -> {
            if (fadeDuration > 0 && isLoaded()) {
                fadeTo(0f, fadeDuration, this::pauseNow);
            } else {
                pauseNow();
            }
        });
    }

    public void pauseWithoutSlide() {
        if (state != STATE_PLAYING) return;
        state = STATE_PAUSED;
        handler.post(this::pauseNow);
    }

    public void resume() {
        if (state != STATE_PAUSED) return;
        state = STATE_PLAYING;
        handler.post(() -> startNow(fadeDuration > 0));
    }

    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public Music getCurrentMusic() {
        return current;
    }

    public int getPosition() {
        return position;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Moves to the position, kept within the song. With doSlide the sound fades in again from the
     * new position.
     */
    public void seek(int ms, boolean doSlide) {
        int target = Math.max(0, duration > 0 ? Math.min(ms, duration) : ms);
        position = target;
        handler.post(() -> {
            if (!isLoaded()) return;
            mediaPlayer.seekTo(target);
            savePosition(target);
            reportProgress();
            if (doSlide && fadeDuration > 0 && state == STATE_PLAYING) {
                fadeVolume = 0f;
                applyVolume();
                fadeTo(1f, Math.min(fadeDuration, 1000), null);
            }
        });
    }

    /**
     * Stops playback and then runs afterStopped on the main thread. With hide the song is
     * unloaded; without it stays loaded, paused at its start.
     */
    public void stop(boolean hide, Runnable afterStopped) {
        state = hide || state == STATE_NONE ? STATE_NONE : STATE_PAUSED;
        position = 0;
        handler.post(() -> {
            handler.removeCallbacks(fadeTask);
            handler.removeCallbacks(progressTask);
            if (isLoaded()) {
                mediaPlayer.pause();
                mediaPlayer.seekTo(0);
                savePosition(0);
                if (hide) {
                    mediaPlayer.reset();
                    loaded = null;
                }
            }
            reportProgress();
            reportState();
            if (afterStopped != null) mainHandler.post(afterStopped);
        });
    }

    /**
     * The fade, in ms, used on pause, resume and when a song starts; 0 turns fading off and makes
     * playback gapless.
     */
    public void setFadeDuration(int fadeMs) {
        fadeDuration = Math.max(0, fadeMs);
        gapless = fadeMs <= 0;
    }

    /**
     * The queue does the shuffling; the engine takes this flag as gapless playback: the next song
     * follows at once instead of after a short pause.
     */
    public void setGapless(boolean gapless) {
        this.gapless = gapless;
    }

    /**
     * Repeats the loaded song in the player itself; the song then never completes.
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
        handler.post(() -> {
            if (isLoaded()) mediaPlayer.setLooping(looping);
        });
    }

    /**
     * Hands the player settings to the filter on the player thread, and applies the gain again
     * when the filter reports a change.
     */
    public void updatePlayerSettings(MusicFilter<AudioPlayer> callback) {
        handler.post(() -> {
            if (callback.accept(audioPlayer)) applyVolume();
        });
    }

    private boolean isLoaded() {
        return mediaPlayer != null && loaded != null;
    }

    private void load(Music music, int flags, boolean start) {
        if (music != current) {
            // A later play() replaced this one before it ran.
            return;
        }
        handler.removeCallbacks(fadeTask);
        handler.removeCallbacks(progressTask);
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this::onPlayerCompleted);
            mediaPlayer.setOnErrorListener(this::onPlayerError);
        }
        mediaPlayer.reset();
        loaded = null;
        String path = music.getPath();
        if (TextUtils.isEmpty(path)) {
            reportProgress();
            reportState();
            return;
        }
        if (!new File(path).exists()) {
            fail(music, 1, start);
            return;
        }
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
        } catch (Exception e) {
            LogUtil.error("PlaybackEngine", e);
            mediaPlayer.reset();
            if (music != current) {
                // A later play() replaced this one while it was preparing.
                return;
            }
            fail(music, 2, start);
            return;
        }
        loaded = music;
        duration = mediaPlayer.getDuration();
        mediaPlayer.setLooping(looping);
        if ((flags & FLAG_RESTORE) == 0) {
            savePosition(0);
            PlayerListener l = listener;
            if (l != null) mainHandler.post(() -> l.onMusicSwitched(music));
        }
        if (state == STATE_PLAYING) {
            startNow(!gapless && fadeDuration > 0);
        } else {
            fadeVolume = 1f;
            applyVolume();
            reportProgress();
            reportState();
        }
    }

    private void startNow(boolean fadeIn) {
        if (!isLoaded() || state != STATE_PLAYING) {
            if (!isLoaded()) state = STATE_NONE;
            reportState();
            return;
        }
        handler.removeCallbacks(fadeTask);
        afterFade = null;
        fadeVolume = fadeIn ? 0f : 1f;
        applyVolume();
        mediaPlayer.start();
        if (fadeIn) fadeTo(1f, fadeDuration, null);
        reportState();
        handler.removeCallbacks(progressTask);
        progressTask.run();
    }

    private void pauseNow() {
        handler.removeCallbacks(progressTask);
        if (isLoaded() && state != STATE_PLAYING) {
            if (mediaPlayer.isPlaying()) mediaPlayer.pause();
            position = mediaPlayer.getCurrentPosition();
            savePosition(position);
            reportProgress();
        }
        reportState();
    }

    private void fadeTo(float target, int durationMs, Runnable after) {
        handler.removeCallbacks(fadeTask);
        fadeTarget = target;
        fadeStep = (target - fadeVolume) * FADE_STEP / Math.max(durationMs, FADE_STEP);
        afterFade = after;
        if (fadeStep == 0) {
            fadeVolume = target;
        }
        fadeTask.run();
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            float volume = fadeVolume * audioPlayer.getGain();
            mediaPlayer.setVolume(volume, volume);
        }
    }

    private void onPlayerCompleted(MediaPlayer mp) {
        Music music = loaded;
        if (music == null || music != current) return;
        handler.removeCallbacks(progressTask);
        state = STATE_PAUSED;
        position = duration;
        savePosition(0);
        reportProgress();
        reportState();
        report(CompletionResult.completed(music, !gapless));
    }

    /**
     * MEDIA_ERROR_SERVER_DIED gives code 3 (try the same song again); an unsupported or malformed
     * file gives code 2.
     */
    private boolean onPlayerError(MediaPlayer mp, int what, int extra) {
        Music music = loaded;
        if (music == null || music != current) return true;
        boolean wasPlaying = state == STATE_PLAYING;
        mp.reset();
        loaded = null;
        int code = what == MediaPlayer.MEDIA_ERROR_SERVER_DIED ? 3
                : extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED || extra == MediaPlayer.MEDIA_ERROR_MALFORMED ? 2 : 0;
        fail(music, code, wasPlaying);
        return true;
    }

    private void fail(Music music, int code, boolean retry) {
        handler.removeCallbacks(progressTask);
        state = STATE_NONE;
        position = 0;
        reportProgress();
        reportState();
        report(CompletionResult.error(music, code, retry));
    }

    private void report(CompletionResult result) {
        PlayerListener l = listener;
        if (l != null) mainHandler.post(() -> l.onCompleted(result));
    }

    private void reportState() {
        boolean playing = state == STATE_PLAYING && isLoaded();
        if (playing != reportedPlaying) {
            reportedPlaying = playing;
            PlayerListener l = listener;
            if (l != null) mainHandler.post(() -> l.onStateChanged(playing));
        }
    }

    private void reportProgress() {
        int pos = position;
        int dur = duration;
        if (state == STATE_PLAYING && Math.abs(pos - savedPosition) >= 1000) {
            savePosition(pos);
        }
        PlayerListener l = listener;
        if (l != null) mainHandler.post(() -> l.onProgress(pos, dur));
    }

    private void savePosition(int pos) {
        Music music = current;
        if (music.isValid()) {
            savedPosition = pos;
            MusicPreferences.getInstance().setMusicProgress(music.getId(), pos);
        }
    }
}
