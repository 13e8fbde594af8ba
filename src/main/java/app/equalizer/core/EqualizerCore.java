package app.equalizer.core;

import android.content.Context;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.entity.EqualizerEffect;

import java.util.ArrayList;
import java.util.List;

/**
 * The equalizer's built-in curves, ten gains in dB (-15..15) from 31 Hz to 16 kHz. Presets 2 to 13
 * are stored next to preset 1 (user defined) and named by R.array.equalizer_preset at presetId - 1.
 * The 3D and mega-bass curves of the built-in effect groups are no preset: they carry id 1.
 */
public final class EqualizerCore {

    /**
     * Presets 2 to 13: normal, bass boost, pure voice, classical, dance, flat, folk, heavy metal,
     * hip hop, jazz, pop, rock (the order of the preset icons).
     */
    private static final float[][] PRESET_GAINS = {
            {3, 2, 0, 0, 0, 0, 0, 0, 2, 3},
            {8, 6, 5, 3, 1, 0, 0, 0, 0, 0},
            {-4, -3, -2, 0, 3, 5, 5, 3, 0, -2},
            {5, 4, 3, 2, -1, -1, 0, 2, 3, 4},
            {6, 5, 2, 0, 0, -1, 0, 3, 4, 4},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {3, 2, 0, 0, 1, 2, 3, 2, 1, 0},
            {4, 3, 1, 0, -1, 1, 3, 5, 4, 3},
            {5, 4, 1, 3, -1, -1, 1, 0, 2, 3},
            {4, 3, 1, 2, -2, -2, 0, 1, 3, 4},
            {-1, 0, 2, 4, 5, 4, 2, 0, -1, -1},
            {5, 4, 3, 1, -1, -1, 1, 3, 4, 5}};

    private static final int FLAT = 7;
    private static final int PURE_VOICE = 4;

    private static EqualizerEffect create(Context context, int presetId, float[] gains) {
        EqualizerEffect effect = new EqualizerEffect();
        effect.setPresetId(presetId);
        effect.setPresetName(context.getResources().getStringArray(R.array.equalizer_preset)[presetId - 1]);
        effect.setBandGains(gains);
        return effect;
    }

    public static EqualizerEffect getPreset(Context context, int presetId) {
        return create(context, presetId, PRESET_GAINS[presetId - 2]);
    }

    /**
     * Presets 2 to 13, as the store seeds them.
     */
    public static List<EqualizerEffect> getPresets(Context context) {
        List<EqualizerEffect> presets = new ArrayList<>(PRESET_GAINS.length);
        for (int id = 2; id < PRESET_GAINS.length + 2; id++) {
            presets.add(getPreset(context, id));
        }
        return presets;
    }

    public static EqualizerEffect getFlat(Context context) {
        return getPreset(context, FLAT);
    }

    public static EqualizerEffect getPureVoice(Context context) {
        return getPreset(context, PURE_VOICE);
    }

    /**
     * Lifted lows and highs with a dip in the middle, for the two 3D groups.
     */
    public static EqualizerEffect get3D(Context context) {
        return create(context, 1, new float[]{5, 4, 2, 0, -2, -1, 1, 3, 5, 6});
    }

    public static EqualizerEffect getMegaBass(Context context) {
        return create(context, 1, new float[]{12, 10, 8, 5, 2, 0, 0, 0, 0, 0});
    }
}
