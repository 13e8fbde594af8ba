package util;

import audio.effect.music.equalizer.musicplayer.R;

/**
 * Window themes of the app's own dialogs.
 */
public class ThemeStyles {

    /**
     * A floating, untitled window whose content draws its own background.
     */
    public static final int DEFAULT_THEME = R.style.BaseDialogTheme;
}
