package app.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.skin.SkinColorHelper;

/**
 * Base of every theme. A subclass gives the theme's own colours and drawables; the colours that
 * text, icons and pressed states take on top of it are worked out here from whether the theme is
 * light, so they stay readable on any background.
 */
public abstract class ColorTheme {

    public abstract Drawable getIconDrawable();

    public abstract int getAlpha();

    public abstract int getBackgroundColor();

    public abstract Drawable createDrawable();

    public abstract boolean isGradientTheme();

    public abstract void setThemeColor(int themeColor);

    /**
     * The accent: selected states, progress, buttons and highlighted text.
     */
    public abstract int getThemeColor();

    /**
     * The accent the theme came with, before the user picked another one.
     */
    public abstract int getTintColor();

    public abstract Drawable getPopupBackground();

    /**
     * Background of cards and dialogs, in the theme's own colours.
     */
    public abstract Drawable getCardDrawable();

    public abstract boolean isBlackTheme();

    public boolean isNightTheme() {
        return false;
    }

    public abstract int getType();

    /**
     * Whether the theme's own colour is a light one.
     */
    public abstract boolean isHighlight();

    /**
     * Whether the system bars should switch to dark icons.
     */
    public abstract boolean isAdaptive();

    public abstract boolean isCustom();

    public abstract boolean isSkin();

    /**
     * Loads what the theme needs before it is shown (pictures). Runs off the main thread; returns
     * whether the theme is ready.
     */
    public boolean initAsync(Context context) {
        return true;
    }

    /**
     * A light theme takes dark text and icons.
     */
    public boolean isLightTheme() {
        return isHighlight();
    }

    public int getTextColor() {
        return SkinColorHelper.getTextColor(isLightTheme());
    }

    public int getSecondaryTextColor() {
        return SkinColorHelper.getSecondaryTextColor(isLightTheme());
    }

    public int getItemTextDisableColor() {
        return isLightTheme() ? 0x42000000 : 0x4DFFFFFF;
    }

    public int getPressedColor() {
        return SkinColorHelper.getPressedColor(isLightTheme());
    }

    public int getDividerColor() {
        return isLightTheme() ? 0x1A000000 : 0x1AFFFFFF;
    }

    /**
     * Opaque background colour of the bottom sheets.
     */
    public int getBottomDialogColor() {
        return isLightTheme() ? 0xFFF5F5F5 : 0xFF2B2B2B;
    }
}
