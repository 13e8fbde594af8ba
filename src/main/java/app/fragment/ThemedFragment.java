/*
 * Base for this package's themed fragments; applyThemeToView hands every call unchanged to
 * ThemedMusicFragment.
 */
package app.fragment;

import android.view.View;

import app.base.ThemedMusicFragment;
import app.theme.ColorTheme;

public abstract class ThemedFragment extends ThemedMusicFragment {

    @Override
    public boolean applyThemeToView(ColorTheme colorTheme, Object obj, View view) {
        return super.applyThemeToView(colorTheme, obj, view);
    }
}
