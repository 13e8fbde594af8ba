/*
 * Builds one picker page per title. Every page shares the same background and album drawables and
 * differs only in its title string and colour.
 */
package app.common;

import audio.effect.music.equalizer.musicplayer.R;

import effect.EffectTheme;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the visual effect picker, in effect type order 0 to 6 (EffectView's drawables).
 */
public class EffectListProvider {

    /**
     * TITLES and COLORS are paired by index. COLORS must be at least as long as TITLES, or
     * getEffectThemes throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] TITLES = {R.string.effect_spectrum, R.string.effect_bars, R.string.effect_circle,
            R.string.effect_wave, R.string.effect_dots, R.string.effect_line, R.string.effect_ring};
    private static final int[] COLORS = {R.color.effect_color_0, R.color.effect_color_1, R.color.effect_color_2,
            R.color.effect_color_3, R.color.effect_color_4, R.color.effect_color_5, R.color.effect_color_6};

    public static List<EffectTheme> getEffectThemes() {
        // The list is rebuilt on every call, so each caller gets its own copy to change.
        List<EffectTheme> themes = new ArrayList<>(TITLES.length);
        for (int i = 0; i < TITLES.length; i++) {
            themes.add(new EffectTheme(R.drawable.effect_bg, R.drawable.effect_album, TITLES[i], COLORS[i]));
        }
        return themes;
    }
}
