package app.module.indicator;

import audio.effect.music.equalizer.musicplayer.R;

/**
 * The indicator's default dot animation.
 */
public final class IndicatorAnimators {

    public static final int defaultAnimator = R.animator.indicator_scale;

    private IndicatorAnimators() {
    }
}
