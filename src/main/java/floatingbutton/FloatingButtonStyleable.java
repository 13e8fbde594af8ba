/*
 * Re-exports the generated FloatingButton styleable array and its attribute indices under
 * FloatingActionButton names, so code reading a TypedArray can use these constants as positions.
 */
package floatingbutton;

import audio.effect.music.equalizer.musicplayer.R;

/**
 * The floating button's attributes (res/values/attrs.xml, FloatingButton) and their positions.
 */
public final class FloatingButtonStyleable {

    /**
     * The array to pass to obtainStyledAttributes; each index constant below is a position in it.
     */
    public static final int[] FloatingActionButton = R.styleable.FloatingButton;
    public static final int FloatingActionButton_shadowRadius = R.styleable.FloatingButton_shadowRadius;
    public static final int FloatingActionButton_shadowDx = R.styleable.FloatingButton_shadowDx;
    public static final int FloatingActionButton_shadowDy = R.styleable.FloatingButton_shadowDy;
    public static final int FloatingActionButton_shadowColor = R.styleable.FloatingButton_shadowColor;
    public static final int FloatingActionButton_normalColor = R.styleable.FloatingButton_normalColor;
    public static final int FloatingActionButton_pressedColor = R.styleable.FloatingButton_pressedColor;
    public static final int FloatingActionButton_rippleColor = R.styleable.FloatingButton_rippleColor;
    public static final int FloatingActionButton_iconSize = R.styleable.FloatingButton_iconSize;
    public static final int FloatingActionButton_image = R.styleable.FloatingButton_image;

    /**
     * The private constructor keeps this constants-only holder from being instantiated.
     */
    private FloatingButtonStyleable() {
    }
}
