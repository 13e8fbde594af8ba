package theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.res.DrawableLoader;
import app.util.AppHolder;
import app.util.DrawableUtils;

import com.prisario.music.model.theme.DefaultColorTheme;

/**
 * A built-in theme of the theme guide: a background picture with a title, drawn light or dark.
 * Chosen, it is kept as the gradient of its two colours.
 */
public class MusicTheme extends DefaultColorTheme {
    private final String themeKey;
    private final int title;
    private final int backgroundResId;
    private final boolean light;

    public MusicTheme(String themeKey, int title, int backgroundResId, int startColor, int endColor, int themeColor, boolean light) {
        this.themeKey = themeKey;
        this.title = title;
        this.backgroundResId = backgroundResId;
        this.light = light;
        setStartColor(startColor);
        setEndColor(endColor);
        setThemeColor(themeColor);
        setTintColor(themeColor);
    }

    public String getThemeKey() {
        return themeKey;
    }

    public int getTitle() {
        return title;
    }

    @Override
    public int getBackgroundResId() {
        return backgroundResId;
    }

    @Override
    public Drawable getIconDrawable() {
        return DrawableLoader.getDrawable(AppHolder.getInstance().getContext(), backgroundResId);
    }

    @Override
    public boolean isHighlight() {
        return light;
    }

    /**
     * Names of the circle menu's drawables (left, top, right, bottom, then the same selected);
     * these themes bring none of their own.
     */
    public String[] getMenuDrawableNames() {
        return new String[0];
    }

    public Drawable getMenuCenterDrawable(Context context) {
        return DrawableUtils.createCircleSelector(getThemeColor(), 0x33000000);
    }
}
