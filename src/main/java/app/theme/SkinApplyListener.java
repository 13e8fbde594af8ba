package app.theme;

import android.view.View;

/**
 * Colours one tagged view when a theme is applied to a view tree.
 */
public interface SkinApplyListener {

    /**
     * Returns true when the tag was handled here, so no one else colours the view.
     */
    boolean applyThemeToView(ColorTheme theme, Object tag, View view);
}
