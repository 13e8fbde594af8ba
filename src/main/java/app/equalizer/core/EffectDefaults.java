package app.equalizer.core;

import android.content.Context;

import audio.effect.music.equalizer.musicplayer.R;

import app.annotation.EventSubscriber;
import app.bus.EventBus;
import app.equalizer.EqualizerDataHelper;
import app.event.PlayerStateEvent;

import com.prisario.music.entity.TempoEffect;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in tempo presets 1 to 13, named by R.array.tempo_preset at id - 1, and the listeners
 * of the tempo state. Tempo and pitch are fractions 0..1 of their seek bars: 0.5 is 1.0x and no
 * pitch change; the pitch runs from -12 to +12 semitones.
 */
public final class EffectDefaults {

    /**
     * Told whether tempo is on and its tempo and pitch, on every effect change.
     */
    public interface EffectListener {
        void onTempoChanged(boolean isEnabled, float tempo, float pitch);
    }

    /**
     * {tempo, pitch} of presets 1 to 13: user defined, slow, fast, very fast, low tone (5), lower
     * tone, deep voice, giant, high tone (9), higher tone, child voice, chipmunk, nightcore.
     */
    private static final float[][] PRESETS = {
            {0.5f, 0.5f}, {0.25f, 0.5f}, {0.625f, 0.5f}, {0.75f, 0.5f},
            {0.5f, 0.375f}, {0.5f, 0.25f}, {0.5f, 0.125f}, {0.375f, 0f},
            {0.5f, 0.625f}, {0.5f, 0.75f}, {0.5f, 0.875f}, {0.625f, 1f}, {0.6f, 0.625f}};

    private static final List<EffectListener> listeners = new ArrayList<>();

    private static final Object subscriber = new Object() {
        @EventSubscriber
        public void onEffectGroupChanged(PlayerStateEvent event) {
            notifyListeners();
        }
    };

    public static TempoEffect getTempo(Context context, int id) {
        String name = context.getResources().getStringArray(R.array.tempo_preset)[id - 1];
        return new TempoEffect(id, name, PRESETS[id - 1][0], PRESETS[id - 1][1]);
    }

    /**
     * Presets 2 to 13, as the store seeds them.
     */
    public static List<TempoEffect> getTempos(Context context) {
        List<TempoEffect> tempos = new ArrayList<>(PRESETS.length - 1);
        for (int id = 2; id <= PRESETS.length; id++) {
            tempos.add(getTempo(context, id));
        }
        return tempos;
    }

    /**
     * The listener is told the current state at once.
     */
    public static void addListener(EffectListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        EventBus.getInstance().register(subscriber);
        notifyListeners();
    }

    public static void removeListener(EffectListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tempo counts as on only while effects are on and tempo is enabled in the current group.
     */
    public static void notifyListeners() {
        EqualizerDataHelper helper = EqualizerDataHelper.getInstance();
        boolean enabled = helper.isEffectsOn() && helper.isTempoEnabled();
        TempoEffect tempo = helper.getTempoEffect();
        for (EffectListener listener : new ArrayList<>(listeners)) {
            listener.onTempoChanged(enabled, tempo.getTempo(), tempo.getPitch());
        }
    }
}
