/*
 * Holds a gift's title, description, icon and poster URLs and viewed flag, and writes them to a
 * Parcel in the order the Parcel constructor reads them back.
 */
package com.prisario.appwall;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the gift wall's gift (an ad service this build does not have). No gift is ever
 * made here; the fields are the ones the gift screens show.
 */
public class GiftEntity implements Parcelable {
    private String title;
    private String description;
    private String iconUrl;
    private String posterUrl;
    private boolean viewed;

    public GiftEntity() {
    }

    protected GiftEntity(Parcel in) {
        title = in.readString();
        description = in.readString();
        iconUrl = in.readString();
        posterUrl = in.readString();
        viewed = in.readInt() != 0;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDetails() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public boolean isPosterEnabled() {
        return posterUrl != null;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(iconUrl);
        dest.writeString(posterUrl);
        dest.writeInt(viewed ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GiftEntity> CREATOR = new Creator<GiftEntity>() {
        @Override
        public GiftEntity createFromParcel(Parcel in) {
            return new GiftEntity(in);
        }

        @Override
        public GiftEntity[] newArray(int size) {
            return new GiftEntity[size];
        }
    };
}
