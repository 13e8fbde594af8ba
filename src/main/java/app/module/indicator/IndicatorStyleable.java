package app.module.indicator;

import audio.effect.music.equalizer.musicplayer.R;

/**
 * The indicator's attributes (res/values/attrs.xml, CircleIndicator 0-6) and their positions.
 */
public final class IndicatorStyleable {

    public static final int[] circleIndicator = R.styleable.CircleIndicator;
    public static final int width = R.styleable.CircleIndicator_ci_width;
    public static final int height = R.styleable.CircleIndicator_ci_height;
    public static final int margin = R.styleable.CircleIndicator_ci_margin;
    public static final int animator = R.styleable.CircleIndicator_ci_animator;
    public static final int animatorReverse = R.styleable.CircleIndicator_ci_animator_reverse;
    public static final int drawable = R.styleable.CircleIndicator_ci_drawable;
    public static final int drawableUnselected = R.styleable.CircleIndicator_ci_drawable_unselected;

    private IndicatorStyleable() {
    }
}
