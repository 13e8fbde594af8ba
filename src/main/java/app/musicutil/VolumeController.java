package app.musicutil;

import android.content.Context;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

import app.util.AppHolder;

/**
 * The music stream's volume, which the app's screens set with the volume keys and the volume
 * bars, and the resume prompt: set when playback was paused from outside the app (the headset
 * was unplugged), so the next screen shown asks whether to play on.
 */
public class VolumeController {
    private static VolumeController instance;

    private final List<VolumeListener> listeners = new ArrayList<>();
    private boolean resumePending;

    public static synchronized VolumeController getInstance() {
        if (instance == null) {
            instance = new VolumeController();
        }
        return instance;
    }

    private AudioManager getAudioManager() {
        return (AudioManager) AppHolder.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public int getMaxVolume() {
        return getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * The volume as a fraction of the maximum, 0 to 1.
     */
    public float getVolume() {
        AudioManager audioManager = getAudioManager();
        return (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void setVolume(float volume) {
        getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(volume * getMaxVolume()), 0);
        notifyVolumeUpdated();
    }

    /**
     * One step up or down, shown in the system's volume panel. Listeners hear of it when the key
     * is let go (onVolumeKeyUp).
     */
    public void adjustVolume(boolean up) {
        getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC,
                up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    public void onVolumeKeyUp() {
        notifyVolumeUpdated();
    }

    public boolean isResumePending() {
        return resumePending;
    }

    public void setResumePending(boolean resumePending) {
        this.resumePending = resumePending;
    }

    public void addListener(VolumeListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(VolumeListener listener) {
        listeners.remove(listener);
    }

    private void notifyVolumeUpdated() {
        for (VolumeListener listener : new ArrayList<>(listeners)) {
            listener.onVolumeUpdated();
        }
    }

    public interface VolumeListener {
        void onVolumeUpdated();
    }
}
