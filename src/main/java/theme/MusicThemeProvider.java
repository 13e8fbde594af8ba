package theme;

import java.util.List;

/**
 * Gives the built-in themes the theme guide offers.
 */
public interface MusicThemeProvider {

    List<MusicTheme> getThemes();
}
