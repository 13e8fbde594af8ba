/*
 * A group of color themes with a classify key, display flags and an order. getDisplayName turns
 * known classify keys into localized labels. The group parcels its key, its featured and pinned
 * flags and its theme list. selected and order are not parceled, so they return to false and 0
 * after unparceling.
 */
package com.prisario.music.model.theme.config;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.model.theme.DefaultColorTheme;

import java.util.ArrayList;
import java.util.List;

public class ThemeGroup implements Parcelable {
    /**
     * Reads classify, featured, pinned and themes in the order writeToParcel writes them. Theme
     * entries are rebuilt with DefaultColorTheme's class loader.
     */
    protected ThemeGroup(Parcel in) {
        classify = in.readString();
        featured = in.readByte() != 0;
        pinned = in.readByte() != 0;
        themes = in.readArrayList(DefaultColorTheme.class.getClassLoader());
    }

    public ThemeGroup() {
        this.themes = new ArrayList<>();
    }

    /**
     * Appends without checking for duplicates.
     */
    public void addTheme(DefaultColorTheme theme) {
        themes.add(theme);
    }

    public int getOrder() {
        return order;
    }

    /**
     * "Gradient" is the one known key with no localized string. Unknown keys are returned as they
     * are, so a null classify yields null.
     */
    public String getDisplayName(Context context) {
        if ("All".equals(classify)) {
            return context.getString(R.string.themes_classify_all);
        } else if ("Custom".equals(classify)) {
            return context.getString(R.string.custom);
        } else if ("Cartoon".equals(classify)) {
            return context.getString(R.string.themes_classify_cartoon);
        } else if ("Gradient".equals(classify)) {
            return "Gradient";
        } else if ("Animal".equals(classify)) {
            return context.getString(R.string.themes_classify_animal);
        } else if ("Nature".equals(classify)) {
            return context.getString(R.string.themes_classify_nature);
        } else if ("Others".equals(classify)) {
            return context.getString(R.string.themes_classify_others);
        } else {
            return classify;
        }
    }

    /**
     * Returns the live list, so changes made by callers affect the group.
     */
    public List<DefaultColorTheme> getThemes() {
        return themes;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(classify);
        // Each boolean travels as one byte, 1 or 0.
        dest.writeByte((byte) (featured ? 1 : 0));
        dest.writeByte((byte) (pinned ? 1 : 0));
        dest.writeList(themes);
    }

    public boolean getFeatured() {
        return featured;
    }

    public boolean getPinned() {
        return pinned;
    }

    public boolean getSelected() {
        return selected;
    }


    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    /**
     * selected and order exist only in memory and are lost when the group is parceled.
     */
    private String classify;
    private boolean selected;
    private int order;
    private boolean featured;
    private boolean pinned;
    private final List<DefaultColorTheme> themes;

    public static final Creator<ThemeGroup> CREATOR = new Creator<ThemeGroup>() {
        @Override
        public ThemeGroup createFromParcel(Parcel in) {
            return new ThemeGroup(in);
        }

        @Override
        public ThemeGroup[] newArray(int size) {
            return new ThemeGroup[size];
        }
    };
}
