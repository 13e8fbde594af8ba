/*
 * A theme drawn from a picture at path, whose colors come from the image rather than from fixed
 * gradient stops. initAsync must run before the picture is usable. It loads the full bitmap and a
 * small thumbnail, then sets dominantColor either to customColor or to a color extracted from the
 * thumbnail. That dominant color then drives the start color, the plain and card drawables and the
 * light-color checks. getType classifies the path by prefix, which picks asset paths and
 * background resources. Bitmaps are not parceled, so an unparceled copy needs initAsync again.
 */
package com.prisario.music.model.theme;

import app.util.AppHolder;
import app.util.DensityUtil;
import app.util.DrawableUtils;
import app.common.CommonUtils;
import app.util.LogUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.util.Log;

import audio.effect.music.equalizer.musicplayer.R;

import app.constant.BitmapLoader;
import app.constant.ScaledBitmapDrawable;

import app.common.ColorUtils;

public class PictureColorTheme extends DefaultColorTheme {
    protected Bitmap bitmap;
    protected int sampleSize = 0;
    /**
     * Black at alpha 0x33, about 20% opacity, laid over the bitmap in the icon drawable.
     */
    protected int maskColor = 0x33000000;//底图蒙板颜色
    /**
     * The starting dominant color. The same value is passed as the fallback to color extraction in
     * initAsync.
     */
    private int dominantColor = -13094880;
    protected String path;
    /**
     * When nonzero, it replaces the extracted color in initAsync.
     */
    private int customColor;
    protected Bitmap thumbnail;

    public static int TYPE_SKIN = 2;
    public static int TYPE_LOCAL = 3;
    public static int TYPE_NETWORK = 4;

    @Override
    public Object createBackground(int orientation) {
        // Skin pictures get the asset path prefix. Local and network paths pass through unchanged,
        // and a null path returns null.
        if (getType() == TYPE_SKIN) {
            return "/android_asset/" + path;
        } else {
            return path;
        }
    }

    @Override
    public boolean initAsync(Context context) {
        // Each load runs only while its bitmap is null, so repeat calls reuse bitmaps that are
        // already loaded.
        if (bitmap == null) {
            bitmap = BitmapLoader.loadBitmap(path, sampleSize);
        }
        if (thumbnail == null) {
            // Paths ending in "nature_02" load the thumbnail with 60, and all others with 80.
            int size = path != null && path.endsWith("nature_02") ? 60 : 80;
            thumbnail = BitmapLoader.loadBitmap(path, size);
            if(LogUtil.DEBUG) Log.e("TAG", "initAsync :"+customColor);
            // This runs only together with a new thumbnail load. A later setCustomColor has no
            // effect until the thumbnail is null again.
            dominantColor = customColor == 0 ? ColorUtils.extractColor(thumbnail, -13094880) : customColor;

        }
        // True only when both loads produced a bitmap.
        return bitmap != null && thumbnail != null;
    }

    @Override
    public Drawable createDrawable() {
        return new ColorDrawable(dominantColor);
    }

    @Override
    public Drawable getCardDrawable() {
        Context context = AppHolder.getInstance().getContext();
        return DrawableUtils.createRoundDrawable(DensityUtil.dp2px(context, 12f), dominantColor);
    }

    @Override
    public Drawable getIconDrawable() {
        // Until the bitmap is loaded, the icon falls back to a solid dark color.
        if (bitmap != null) {
            return new ScaledBitmapDrawable(bitmap, maskColor);
        } else {
            return new ColorDrawable(0xFF262626);
        }
    }

    /**
     * 复制为另外类型的主题,并且复制该主题所有属性
     *
     * @param type       复制类型: 99 为 DarkTheme, 0 为 DefaultColorTheme, 其他为 PictureColorTheme
     * @param keepBitmap 是否保持bitmap不变,true 不变 false 复位为空
     * @return 返回复制 对象
     */
    @Override
    public DefaultColorTheme copyAsType(int type, boolean keepBitmap) {
        // The colors come from the base copy. Picture fields are added only when the type produced
        // a PictureColorTheme. Without keepBitmap the copy has no bitmaps and keeps the default
        // dominant and custom colors, so it must be initialized again.
        DefaultColorTheme theme = super.copyAsType(type, keepBitmap);
        if (theme instanceof PictureColorTheme) {
            PictureColorTheme picTheme = (PictureColorTheme) theme;
            picTheme.path = this.path;
            picTheme.sampleSize = this.sampleSize;
            picTheme.maskColor = this.maskColor;
            if(keepBitmap){
                // Shares the same Bitmap objects with this theme rather than copying them.
                picTheme.bitmap = this.bitmap;
                picTheme.thumbnail = this.thumbnail;
                picTheme.customColor = this.customColor;
                picTheme.dominantColor = this.dominantColor;
            }
        }
        return theme;
    }

    /**
     * Returns the dominant color instead of the startColor field.
     */
    @Override
    public int getStartColor() {
        return dominantColor;
    }

    @Override
    public int getBackgroundResId() {
        if (getType() == TYPE_SKIN) {
            return R.drawable.container_01_bg;
        } else {
            return super.getBackgroundResId();
        }

    }

    @Override
    public String getPicturePath() {
        return path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    public int getMaskColor() {
        return maskColor;
    }

    public int getCustomColor() {
        return customColor;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setSampleSize(int sampleSize) {
        this.sampleSize = sampleSize;
    }

    public void setMaskColor(int mMaskColor) {
        this.maskColor = mMaskColor;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public static final Creator<PictureColorTheme> CREATOR = new Creator<PictureColorTheme>() {
        @Override
        public PictureColorTheme createFromParcel(Parcel in) {
            return new PictureColorTheme(in);
        }

        @Override
        public PictureColorTheme[] newArray(int size) {
            return new PictureColorTheme[size];
        }
    };

    public void setCustomColor(int customColor) {
        this.customColor = customColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two picture themes match on path alone. Colors and bitmaps are ignored, and any night theme
     * is never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof PictureColorTheme))
            return false;

        PictureColorTheme theme = (PictureColorTheme) o;

        if (theme.isNightTheme()) {
            return false;
        }

        return CommonUtils.isEqual(path, theme.path);

    }

    @Override
    public int getType() {
        // A null path or an unknown prefix counts as local. "skin/a.jpg" gives TYPE_SKIN, and a
        // path starting with "http" gives TYPE_NETWORK.
        return path != null ? (path.startsWith("skin")
                ? TYPE_SKIN : path.startsWith("http") ? TYPE_NETWORK : TYPE_LOCAL) : TYPE_LOCAL;
    }

    /**
     * A light dominant color switches on both the adaptive and highlight modes.
     */
    @Override
    public boolean isAdaptive() {
        return ColorUtils.isLightColor(dominantColor);
    }

    @Override
    public boolean isHighlight() {
        return ColorUtils.isLightColor(dominantColor);
    }

    public PictureColorTheme() {
    }

    /**
     * Reads the base colors first, then the picture fields in the order writeToParcel appends
     * them. bitmap and thumbnail stay null.
     */
    protected PictureColorTheme(Parcel in) {
        super(in);
        path = in.readString();
        sampleSize = in.readInt();
        maskColor = in.readInt();
        dominantColor = in.readInt();
        customColor = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 与构造函数的读取顺序一致: 先写父类字段
        super.writeToParcel(dest, flags);
        dest.writeString(path);
        dest.writeInt(sampleSize);
        dest.writeInt(maskColor);
        dest.writeInt(dominantColor);
        dest.writeInt(customColor);

    }
}
