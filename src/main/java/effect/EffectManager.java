package effect;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the player's FFT frames to the visual effect screens that listen while they are shown.
 */
public class EffectManager {

    public interface EffectListener {
        void onAudioData(byte[] bytes);
    }

    private static final EffectManager instance = new EffectManager();

    private final List<EffectListener> listeners = new ArrayList<>();

    public static EffectManager getInstance() {
        return instance;
    }

    public void addListener(EffectListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(EffectListener listener) {
        listeners.remove(listener);
    }
}
