/*
 * A fixed night theme that reports one solid dark color instead of a gradient. It uses the night
 * popup drawable for both popups and cards, and it always answers true for night and black.
 * Equality and hashing depend only on the inherited themeColor, so two dark themes with the same
 * theme color are interchangeable.
 */
package com.prisario.music.model.theme;

import app.util.AppHolder;
import app.common.CommonUtils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import audio.effect.music.equalizer.musicplayer.R;

import app.res.DrawableLoader;

public class DarkTheme extends DefaultColorTheme {


    @Override
    public Drawable getIconDrawable() {
        return new ColorDrawable(0xFF222222);
    }

    /**
     * Returns the same fixed dark color as the icon and drawable. It ignores any startColor that
     * copyAsType copied in.
     */
    @Override
    public int getStartColor() {
        return 0xFF222222;
    }

    @Override
    public Drawable createDrawable() {
        return new ColorDrawable(0xFF222222);
    }

    @Override
    public boolean isNightTheme() {
        return true;
    }

    @Override
    public boolean isGradientTheme() {
        return false;
    }

    @Override
    public int getThemeColor() {
        return themeColor;
    }


    @Override
    public Drawable getPopupBackground() {
        return DrawableLoader.getDrawable(AppHolder.getInstance().getContext(), R.drawable.popup_bg_night);
    }

    @Override
    public boolean isAdaptive() {
        return false;
    }

    @Override
    public boolean isHighlight() {
        return false;
    }

    @Override
    public Drawable getCardDrawable() {
        return DrawableLoader.getDrawable(AppHolder.getInstance().getContext(), R.drawable.popup_bg_night);
    }


    /**
     * Has nothing to load, so it reports ready at once.
     */
    @Override
    public boolean initAsync(Context context) {
        return true;
    }

    /**
     * Gradient stops, tint and accent are ignored here. Only the theme color decides equality with
     * another DarkTheme.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof DarkTheme))
            return false;

        DarkTheme theme = (DarkTheme) o;
        return CommonUtils.isEqual(getThemeColor(), theme.getThemeColor());
    }

    /**
     * 99 is the type code that copyAsType maps back to DarkTheme.
     */
    @Override
    public int getType() {
        return 99;
    }

    @Override
    public boolean isBlackTheme() {
        return true;
    }

    @Override
    public boolean isSkin() {
        return false;
    }

    /**
     * Uses the same single value that equals compares, so equal dark themes hash alike.
     */
    @Override
    public int hashCode() {
        return getThemeColor();
    }

    @Override
    public String toString() {
        return "DarkTheme{" + "mThemeColor=" + getThemeColor() + '}';
    }
}
