/*
 * Builds EffectGroup presets. createDefaultGroup makes a baseline in which every enable flag is
 * false and the reverb, compressor, auto-wah, distortion, phaser and chorus indices are -1.
 * createGroupForType starts from that baseline and overrides a few fields for each of six negative
 * type codes. createAllGroups collects those six in order. Every call makes a new EffectGroup, so
 * a caller can change one group without affecting another.
 */
package app.equalizer;

import android.content.Context;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.entity.EffectGroup;

import java.util.ArrayList;
import java.util.List;

import app.equalizer.core.EffectDefaults;
import app.equalizer.core.EqualizerCore;

/**
 * Factory for building EffectGroup instances based on predefined types.
 */
public final class EffectGroupFactory {
    /**
     * Group id, category and equalizer index are not set here; createGroupForType fills them in.
     * Balance and sample rate both start at 0.5f, and rotate and reverse start at 0.0f.
     */
    public static EffectGroup createDefaultGroup(Context context) {
        EffectGroup effectGroup = new EffectGroup();
        effectGroup.setEqualizerEnable(false);
        effectGroup.setEqualizer(EqualizerCore.getFlat(context));
        // Reverb index stays -1 for every type except -1 and -2, which set it to 100.
        effectGroup.setReverbIndex(-1);
        effectGroup.setRotateEnable(false);
        effectGroup.setRotate(0.0f);
        effectGroup.setReverseEnable(false);
        effectGroup.setReverse(0.0f);
        effectGroup.setBalanceEnabled(false);
        effectGroup.setBalance(0.5f);
        effectGroup.setSampleRateEnable(false);
        effectGroup.setSampleRate(0.5f);
        effectGroup.setTempoEnable(false);
        // The baseline tempo comes from EffectDefaults.getTempo with argument 1; the two tone
        // types pass 9 and 5 instead.
        effectGroup.setTempo(EffectDefaults.getTempo(context, 1));
        effectGroup.setSoundChangerEnable(false);
        effectGroup.setCompressorIndex(-1);
        effectGroup.setAutoWahIndex(-1);
        effectGroup.setDistortionIndex(-1);
        effectGroup.setPhaserIndex(-1);
        effectGroup.setChorusIndex(-1);
        return effectGroup;
    }

    /**
     * Each branch sets the group id equal to the type, a string resource as category and a
     * drawable resource through setEqualizerIndex. Fields not named in a branch keep their
     * createDefaultGroup values. For example, type -3 enables only the equalizer, with the
     * mega-bass curve, and reverb stays -1.
     */
    public static EffectGroup createGroupForType(Context context, int type) {
        if (type == -1) {
            EffectGroup effectGroup = createDefaultGroup(context);
            effectGroup.setGroupId(-1);
            effectGroup.setCategory(R.string.equalizer_effect_3d_reverse);
            effectGroup.setEqualizerIndex(R.drawable.vector_sound_3d_reverse);
            effectGroup.setEqualizerEnable(true);
            // Types -1 and -2 share the get3D curve and reverb 100; -2 differs only in turning
            // rotate on at 0.15f.
            effectGroup.setEqualizer(EqualizerCore.get3D(context));
            effectGroup.setReverbIndex(100);
            return effectGroup;
        } else if (type == -2) {
            EffectGroup effectGroup2 = createDefaultGroup(context);
            effectGroup2.setGroupId(-2);
            effectGroup2.setCategory(R.string.equalizer_effect_3d_rotate);
            effectGroup2.setEqualizerIndex(R.drawable.vector_sound_3d_rotate);
            effectGroup2.setEqualizerEnable(true);
            effectGroup2.setEqualizer(EqualizerCore.get3D(context));
            effectGroup2.setReverbIndex(100);
            effectGroup2.setRotateEnable(true);
            effectGroup2.setRotate(0.15f);
            return effectGroup2;
        } else if (type == -3) {
            EffectGroup effectGroup3 = createDefaultGroup(context);
            effectGroup3.setGroupId(-3);
            effectGroup3.setCategory(R.string.equalizer_effect_mega_bass);
            effectGroup3.setEqualizerIndex(R.drawable.vector_sound_mega_bass);
            effectGroup3.setEqualizerEnable(true);
            effectGroup3.setEqualizer(EqualizerCore.getMegaBass(context));
            return effectGroup3;
        } else if (type == -4) {
            EffectGroup effectGroup4 = createDefaultGroup(context);
            effectGroup4.setGroupId(-4);
            effectGroup4.setCategory(R.string.equalizer_effect_pure_voice);
            effectGroup4.setEqualizerIndex(R.drawable.vector_sound_pure_voice);
            effectGroup4.setEqualizerEnable(true);
            effectGroup4.setEqualizer(EqualizerCore.getPureVoice(context));
            return effectGroup4;
        } else if (type == -5) {
            EffectGroup effectGroup5 = createDefaultGroup(context);
            effectGroup5.setGroupId(-5);
            effectGroup5.setCategory(R.string.equalizer_effect_tone_high);
            effectGroup5.setEqualizerIndex(R.drawable.vector_sound_tone_high);
            // The two tone types leave the equalizer disabled with the flat curve and change only
            // tempo: argument 9 for type -5 and 5 for type -6.
            effectGroup5.setTempoEnable(true);
            effectGroup5.setTempo(EffectDefaults.getTempo(context, 9));
            return effectGroup5;
        } else if (type == -6) {
            EffectGroup effectGroup6 = createDefaultGroup(context);
            effectGroup6.setGroupId(-6);
            effectGroup6.setCategory(R.string.equalizer_effect_tone_low);
            effectGroup6.setEqualizerIndex(R.drawable.vector_sound_tone_low);
            effectGroup6.setTempoEnable(true);
            effectGroup6.setTempo(EffectDefaults.getTempo(context, 5));
            return effectGroup6;
        } else {
            // Any other type, including 0 and every positive value, yields the plain baseline with
            // group id, category and equalizer index all 0.
            EffectGroup effectGroup7 = createDefaultGroup(context);
            effectGroup7.setGroupId(0);
            effectGroup7.setCategory(0);
            effectGroup7.setEqualizerIndex(0);
            return effectGroup7;
        }
    }

    /**
     * Returns a new list of six groups, in order -1 through -6; the fallback branch for other
     * types is never included.
     */
    public static List<EffectGroup> createAllGroups(Context context) {
        List<EffectGroup> groups = new ArrayList<>();
        groups.add(createGroupForType(context, -1));
        groups.add(createGroupForType(context, -2));
        groups.add(createGroupForType(context, -3));
        groups.add(createGroupForType(context, -4));
        groups.add(createGroupForType(context, -5));
        groups.add(createGroupForType(context, -6));
        return groups;
    }
}
