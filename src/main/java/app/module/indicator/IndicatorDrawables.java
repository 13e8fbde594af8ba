package app.module.indicator;

import audio.effect.music.equalizer.musicplayer.R;

/**
 * The indicator's default dots.
 */
public final class IndicatorDrawables {

    public static final int defaultDot = R.drawable.indicator_dot;
    public static final int selectedDot = R.drawable.indicator_dot;
    public static final int unselectedDot = R.drawable.indicator_dot_unselected;

    private IndicatorDrawables() {
    }
}
