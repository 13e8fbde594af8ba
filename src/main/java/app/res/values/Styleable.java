package app.res.values;

import audio.effect.music.equalizer.musicplayer.R;

/**
 * The attribute sets that the custom views read, by view. Views read the values by position,
 * so each set lists its attributes in the order of those indices (res/values/attrs.xml).
 */
public final class Styleable {

    public static final int[] PreferenceItemView = R.styleable.PreferenceItemView;
    public static final int[] RateView = R.styleable.RateView;
    public static final int[] MaskTextView = R.styleable.MaskTextView;
    public static final int[] MaskImageView = R.styleable.MaskImageView;
    public static final int[] MyCornerFrameLayout = R.styleable.MyCornerFrameLayout;
    public static final int[] MainGridItemView = R.styleable.MainGridItemView;
    public static final int[] EqualizerWaveView = R.styleable.EqualizerWaveView;
    public static final int[] CustomRoundAngleImageView2 = R.styleable.CustomRoundAngleImageView2;
    public static final int[] StepSeekBar = R.styleable.StepSeekBar;
    public static final int[] StepSeekBarTextView = R.styleable.StepSeekBarTextView;
    public static final int[] CircleIndicator = R.styleable.CircleIndicator;
    public static final int[] CIRCLE_MENU_LAYOUT = R.styleable.CircleMenuLayout;
    public static final int[] circleProgressAttrs = R.styleable.CircleProgressView;

    private Styleable() {
    }
}
