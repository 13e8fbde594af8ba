/*
 * A gradient color theme built from two or three color stops, plus theme, tint and accent colors,
 * which can be parceled and copied into dark or picture variants. Icons, full drawables,
 * backgrounds and cards all draw the same top-left to bottom-right gradient from
 * getGradientColors, and differ only in corner radius. Its six color fields are written to and
 * read from a Parcel in one fixed order, and subclasses extend that order by appending their own
 * fields.
 */
package com.prisario.music.model.theme;

import app.util.AppHolder;
import app.util.DensityUtil;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;

import audio.effect.music.equalizer.musicplayer.R;

import app.theme.ColorTheme;
import app.skin.SkinColorHelper;

import app.res.DrawableLoader;

public class DefaultColorTheme extends ColorTheme implements Parcelable {
    /**
     * Gradient stops. A middleColor of 0 means there is no middle stop.
     */
    private int startColor;
    private int middleColor;
    private int endColor;
    protected int themeColor;
    protected int tintColor;
    private int accentColor;

    public DefaultColorTheme() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other shifts every value.
     */
    protected DefaultColorTheme(Parcel in) {
        startColor = in.readInt();
        middleColor = in.readInt();
        endColor = in.readInt();
        themeColor = in.readInt();
        accentColor = in.readInt();
        tintColor = in.readInt();
    }

    /**
     * Start 0xFFFF0000, middle 0 and end 0xFF0000FF give {start, end}, and any nonzero middle
     * gives three stops. Fully transparent black therefore cannot serve as a middle stop.
     */
    private int[] getGradientColors() {
        if (middleColor == 0) {
            return new int[]{startColor, endColor};
        } else {
            return new int[]{startColor, middleColor, endColor};
        }
    }

    @Override
    public Drawable getIconDrawable() {
        return new GradientDrawable(GradientDrawable.Orientation.TL_BR, getGradientColors());
    }

    @Override
    public int getAlpha() {
        return 0;
    }

    /**
     * Skin themes take their color from the skin helper. Otherwise the background is white at
     * alpha 0x80, about half opacity.
     */
    @Override
    public int getBackgroundColor() {
        if (isSkin()) {
            return SkinColorHelper.getColor(true);
        }
        return 0x80FFFFFF;
    }

    public int getStartColor() {
        return startColor;
    }

    public int getEndColor() {
        return endColor;
    }

    public int getMiddleColor() {
        return middleColor;
    }

    @Override
    public Drawable createDrawable() {
        return new GradientDrawable(GradientDrawable.Orientation.TL_BR, getGradientColors());
    }

    public int getFallbackColor() {
        return 0xFF1E1F21;
    }

    public int getOverlayColor() {
        return 0;
    }

    /**
     * The main color is the first gradient stop, so setStartColor changes it too.
     */
    public int getMainColor() {
        return startColor;
    }

    @Override
    public boolean isGradientTheme() {
        return true;
    }

    @Override
    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    public String getPicturePath() {
        return "";
    }

    /**
     * Orientation 2 gets 12dp rounded corners, and any other value gives square corners.
     */
    public Object createBackground(int orientation) {
        GradientDrawable backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, getGradientColors());
        if (orientation == 2) {
            backgroundDrawable.setCornerRadius(DensityUtil.dp2px(AppHolder.getInstance().getContext(), 12F));
        }
        return backgroundDrawable;
    }

    /**
     * 复制为另外类型的主题,并且复制该主题所有属性
     *
     * @param type       复制类型: 99 为 DarkTheme, 0 为 DefaultColorTheme, 其他为 PictureColorTheme
     * @param keepBitmap 是否保持bitmap不变,true 不变 false 复位为空
     * @return 返回复制 对象
     */
    public DefaultColorTheme copyAsType(int type, boolean keepBitmap) {
        // Copies only the six color fields into a new instance of the requested type.
        // PictureColorTheme adds its own fields after calling this.
        DefaultColorTheme theme;
        if (type == 99) {
            theme = new DarkTheme();
        } else if (type == 0) {
            theme = new DefaultColorTheme();
        } else {
            theme = new PictureColorTheme();
        }

        // The fields are assigned directly, so the new theme's default colors are replaced even
        // when the source values are 0.
        theme.tintColor = this.tintColor;
        theme.themeColor = this.themeColor;
        theme.startColor = this.startColor;
        theme.middleColor = this.middleColor;
        theme.endColor = this.endColor;
        theme.accentColor = this.accentColor;
        return theme;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public void setMiddleColor(int middleColor) {
        this.middleColor = middleColor;
    }

    public int getBackgroundResId() {
        return 0;
    }

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    @Override
    public Drawable getPopupBackground() {
        return DrawableLoader.getDrawable(AppHolder.getInstance().getContext(), R.drawable.popup_bg);
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Counts as black only when the start color is exactly opaque black. A near-black gradient
     * does not count.
     */
    @Override
    public boolean isBlackTheme() {
        return startColor == 0xff000000;
    }

    /**
     * Compares only the three gradient stops and ignores theme, tint and accent. The exact-class
     * check means a subclass never equals a plain DefaultColorTheme, even with the same colors.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        DefaultColorTheme that = (DefaultColorTheme) o;
        return startColor == that.startColor &&
                middleColor == that.middleColor &&
                endColor == that.endColor;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getTintColor() {
        return tintColor;
    }

    /**
     * The gradient matches the icon, with a smaller 4dp corner radius than the 12dp background.
     */
    @Override
    public Drawable getCardDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, getGradientColors());
        gradientDrawable.setCornerRadius(DensityUtil.dp2px(AppHolder.getInstance().getContext(), 4F));
        return gradientDrawable;
    }

    @Override
    public boolean isHighlight() {
        return false;
    }

    @Override
    public boolean isAdaptive() {
        return false;
    }

    @Override
    public boolean isCustom() {
        return false;
    }

    @Override
    public boolean isSkin() {
        return false;
    }

    @Override
    public int getThemeColor() {
        return themeColor;
    }

    /**
     * The write order must match the Parcel constructor: start, middle, end, theme, accent, tint.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(startColor);
        dest.writeInt(middleColor);
        dest.writeInt(endColor);
        dest.writeInt(themeColor);
        dest.writeInt(accentColor);
        dest.writeInt(tintColor);
    }

    /**
     * Builds a plain DefaultColorTheme from the parcel.
     */
    public static final Creator<DefaultColorTheme> CREATOR = new Creator<DefaultColorTheme>() {
        @Override
        public DefaultColorTheme createFromParcel(Parcel in) {
            return new DefaultColorTheme(in);
        }

        @Override
        public DefaultColorTheme[] newArray(int size) {
            return new DefaultColorTheme[size];
        }
    };
}
