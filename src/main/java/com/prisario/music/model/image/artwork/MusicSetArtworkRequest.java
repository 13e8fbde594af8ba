/*
 * Wraps a music set as an artwork request that can be passed in a Parcel. The base request is
 * built from the set's current artwork path, and the search keyword comes from the set's name. Two
 * flags, apply-all and show-album-artwork, travel with the set. The Parcel constructor and
 * writeToParcel must keep the same field order, with the base fields first.
 */
package com.prisario.music.model.image.artwork;

import android.os.Parcel;

import com.prisario.music.entity.MusicSet;

import app.util.FileUtil;

/**
 * Artwork for a set (album, artist, genre, folder, playlist); with apply-all every song of the set
 * takes it too.
 */
public class MusicSetArtworkRequest extends ArtworkRequest {
    private final MusicSet musicSet;
    private boolean applyAll;
    private boolean showAlbumArtwork = true;

    MusicSetArtworkRequest(MusicSet musicSet, boolean updateDirectly) {
        // The set's existing artwork path is read before anything is stored, so musicSet must not
        // be null here.
        super(updateDirectly, musicSet.getArtworkPath());
        this.musicSet = musicSet;
    }

    private MusicSetArtworkRequest(Parcel in) {
        super(in);
        musicSet = in.readParcelable(MusicSet.class.getClassLoader());
        applyAll = in.readInt() != 0;
        showAlbumArtwork = in.readInt() != 0;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    /**
     * Apply-all is offered exactly when the base request reports that the apply-all option is
     * shown.
     */
    public boolean canApplyAll() {
        return isShowApplyAll();
    }

    public boolean isApplyAll() {
        return applyAll;
    }

    public void setApplyAll(boolean applyAll) {
        this.applyAll = applyAll;
    }

    public void setShowAlbumArtwork(boolean showAlbumArtwork) {
        this.showAlbumArtwork = showAlbumArtwork;
    }

    @Override
    public String getSearchKeyword() {
        // For id -6 only the file-name part of the set's name is searched, so a name that holds a
        // path is cut down to its last element.
        if (musicSet.getId() == -6) {
            return FileUtil.getFileName(musicSet.getName());
        }
        // For id -5 the artist goes first: artist "A" with name "B" gives "A B". Without an
        // artist, only the name is used.
        if (musicSet.getId() == -5 && musicSet.getArtist() != null) {
            return musicSet.getArtist() + " " + musicSet.getName();
        }
        return musicSet.getName();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(musicSet, flags);
        // The booleans are written as the ints 1 or 0 and are read back in this same order by the
        // Parcel constructor.
        dest.writeInt(applyAll ? 1 : 0);
        dest.writeInt(showAlbumArtwork ? 1 : 0);
    }

    public static final Creator<MusicSetArtworkRequest> CREATOR = new Creator<MusicSetArtworkRequest>() {
        @Override
        public MusicSetArtworkRequest createFromParcel(Parcel in) {
            return new MusicSetArtworkRequest(in);
        }

        @Override
        public MusicSetArtworkRequest[] newArray(int size) {
            return new MusicSetArtworkRequest[size];
        }
    };
}
