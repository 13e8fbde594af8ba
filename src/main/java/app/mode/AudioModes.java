package app.mode;

import com.prisario.music.entity.Music;

import app.musicutil.AudioController;
import app.musicutil.PlaylistsFragment;

import audio.effect.music.equalizer.musicplayer.R;

/**
 * The modes the mode buttons switch to, and their icons. The main mode button cycles repeat all,
 * repeat one, shuffle, in order; the drive-mode screen switches shuffle and repeat apart.
 */
public class AudioModes {

    public static AudioMode<Music> getShuffleMode() {
        return AudioMode.of(0, 1);
    }

    /**
     * The mode after the current one in the cycle repeat all, repeat one, shuffle, in order.
     */
    public static AudioMode<Music> getNextMode() {
        AudioMode<Music> mode = AudioController.getInstance().getAudioMode();
        if (mode.isSingle()) {
            return getShuffleMode();
        } else if (mode.isShuffle()) {
            return AudioMode.of(1, 2);
        } else if (mode.getLoop() == 1) {
            return AudioMode.of(1, 0);
        }
        return AudioMode.of(1, 1);
    }

    /**
     * The current mode with shuffle switched over and the repeat kept.
     */
    public static AudioMode<Music> randomMode() {
        AudioMode<Music> mode = AudioController.getInstance().getAudioMode();
        return AudioMode.of(mode.isShuffle() ? 1 : 0, mode.getLoop());
    }

    /**
     * The current mode with repeat switched between one song and the whole list, shuffle kept.
     */
    public static AudioMode<Music> loopMode() {
        AudioMode<Music> mode = AudioController.getInstance().getAudioMode();
        return AudioMode.of(mode.getType(), mode.isSingle() ? 1 : 0);
    }

    public static int getModeIcon(PlaylistsFragment<?> playlist) {
        return getModeIcon(playlist.getMode());
    }

    public static int getModeIcon(AudioMode<?> mode) {
        if (mode.isSingle()) {
            return R.drawable.vector_play_mode_repeat_one;
        } else if (mode.isShuffle()) {
            return R.drawable.vector_play_mode_shuffle;
        }
        return getLoopIcon(mode);
    }

    public static int getRandomIcon(AudioMode<?> mode) {
        return R.drawable.vector_play_mode_shuffle;
    }

    public static int getLoopIcon(AudioMode<?> mode) {
        if (mode.isSingle()) {
            return R.drawable.vector_play_mode_repeat_one;
        } else if (mode.getLoop() == 1) {
            return R.drawable.vector_play_mode_repeat_all;
        }
        return R.drawable.vector_play_mode_order;
    }
}
