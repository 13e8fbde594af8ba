package com.prisario.music.model.image.artwork;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

/**
 * A request to change the artwork of a song or a set (ManageArtworkDialog). A request made from a
 * list changes the artwork at once; one made by a tag editor (createFor...) is handed back as an
 * ArtworkLoadTask and stored when the editor saves.
 */
public abstract class ArtworkRequest implements Parcelable {
    private final boolean updateDirectly;
    private final String oldArtworkPath;
    private boolean showApplyAll = true;

    ArtworkRequest(boolean updateDirectly, String oldArtworkPath) {
        this.updateDirectly = updateDirectly;
        this.oldArtworkPath = oldArtworkPath;
    }

    ArtworkRequest(Parcel in) {
        updateDirectly = in.readInt() != 0;
        oldArtworkPath = in.readString();
        showApplyAll = in.readInt() != 0;
    }

    public static ArtworkRequest fromMusic(Music music) {
        return new MusicArtworkRequest(music, true);
    }

    public static ArtworkRequest createForMusic(Music music) {
        return new MusicArtworkRequest(music, false);
    }

    public static ArtworkRequest fromMusicSet(MusicSet set) {
        return new MusicSetArtworkRequest(set, true);
    }

    public static ArtworkRequest createForSet(MusicSet set) {
        return new MusicSetArtworkRequest(set, false);
    }

    public boolean isMusicRequest() {
        return this instanceof MusicArtworkRequest;
    }

    public boolean isMusicSetRequest() {
        return this instanceof MusicSetArtworkRequest;
    }

    /**
     * The words for a web image search of the artwork.
     */
    public abstract String getSearchKeyword();

    public boolean canUpdateDirectly() {
        return updateDirectly;
    }

    /**
     * The artwork file in use when the request was made, or null.
     */
    public String getOldArtworkPath() {
        return oldArtworkPath;
    }

    public void setShowApplyAll(boolean showApplyAll) {
        this.showApplyAll = showApplyAll;
    }

    boolean isShowApplyAll() {
        return showApplyAll;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(updateDirectly ? 1 : 0);
        dest.writeString(oldArtworkPath);
        dest.writeInt(showApplyAll ? 1 : 0);
    }
}
