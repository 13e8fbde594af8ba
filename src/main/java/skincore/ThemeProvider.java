package skincore;

import app.theme.ColorTheme;
import app.theme.SkinApplyListener;

/**
 * Keeps the current theme and the listener that colours views by their tags.
 */
public interface ThemeProvider {

    SkinApplyListener getSkinApplyListener();

    void setTheme(ColorTheme theme);

    ColorTheme getTheme();
}
