/*
 * Describes one list of songs by id and name, together with fields shown for it, such as counts,
 * artwork and year. Equality depends on the id. Sets with ids -4, -5, -6 and -8 compare id and
 * name, while every other set compares its id alone, and hashCode follows the same split so that
 * equal sets hash alike. The Parcel constructor, writeToParcel and copyFrom all cover the same
 * fourteen fields, so a new field has to be added to each of them. copy builds a fresh set through
 * copyFrom.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A list of songs. Ids: -1 all songs, 1 favourites, -2 recently played, -3 recently added, -4 an
 * artist, -5 an album, -6 a folder, -8 a genre, -9 the play queue, -11 most played, -13 top rated,
 * -14 hidden folders, -15 deleted songs, -16 music directory, -18 hidden songs, above 1 a
 * playlist. Artists, albums, folders and genres share their id and are told apart by name (for a
 * folder the name is its path).
 */
public class MusicSet implements Parcelable {

    private int id;
    private String name;
    private String artist;
    private String des;
    private long albumId;
    private String albumNetPath;
    /**
     * The counts are stored values set by whoever builds the set. Nothing here computes them from
     * songs.
     */
    private int musicCount;
    private int albumCount;
    private String path;
    private String artworkPath;
    private String genre;
    private int year;
    private int sort;
    private String status;

    public MusicSet() {
    }

    public MusicSet(int id) {
        this.id = id;
    }

    /**
     * The name matters for equality only when the id is one of the shared ids.
     */
    public MusicSet(int id, String name, int musicCount) {
        this.id = id;
        this.name = name;
        this.musicCount = musicCount;
    }

    /**
     * Reads in the same order writeToParcel writes. A mismatch shifts every later field.
     */
    protected MusicSet(Parcel in) {
        id = in.readInt();
        name = in.readString();
        artist = in.readString();
        des = in.readString();
        albumId = in.readLong();
        albumNetPath = in.readString();
        musicCount = in.readInt();
        albumCount = in.readInt();
        path = in.readString();
        artworkPath = in.readString();
        genre = in.readString();
        year = in.readInt();
        sort = in.readInt();
        status = in.readString();
    }

    /**
     * Returns a separate object with every field copied, so it equals this set but can be changed
     * without affecting it.
     */
    public MusicSet copy() {
        MusicSet set = new MusicSet();
        set.copyFrom(this);
        return set;
    }

    public void copyFrom(MusicSet set) {
        // The id and name are copied too, so the two sets are equal after the call.
        id = set.id;
        name = set.name;
        artist = set.artist;
        des = set.des;
        albumId = set.albumId;
        albumNetPath = set.albumNetPath;
        musicCount = set.musicCount;
        albumCount = set.albumCount;
        path = set.path;
        artworkPath = set.artworkPath;
        genre = set.genre;
        year = set.year;
        sort = set.sort;
        status = set.status;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumNetPath() {
        return albumNetPath;
    }

    public void setAlbumNetPath(String albumNetPath) {
        this.albumNetPath = albumNetPath;
    }

    public int getMusicCount() {
        return musicCount;
    }

    public void setMusicCount(int musicCount) {
        this.musicCount = musicCount;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    /**
     * The folder's path for a folder set, else null.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Path of the artwork the user chose for this set, or null.
     */
    public String getArtworkPath() {
        return artworkPath;
    }

    public void setArtworkPath(String artworkPath) {
        this.artworkPath = artworkPath;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * These four ids are shared by every artist, album, folder or genre set respectively. Only for
     * these ids does the name take part in equality.
     */
    private static boolean isNamedById(int id) {
        return id == -4 || id == -5 || id == -6 || id == -8;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MusicSet that = (MusicSet) o;
        // For example, two album sets with id -5 named "A" and "B" are not equal. Two sets with
        // playlist id 7 and different names are equal. Objects.equals treats two null names as
        // equal.
        return id == that.id && (!isNamedById(id) || Objects.equals(name, that.name));
    }

    @Override
    public int hashCode() {
        // For the shared ids the name is hashed with the id, so albums "A" and "B" usually land in
        // different buckets. A null name is allowed.
        return isNamedById(id) ? Objects.hash(id, name) : id;
    }

    @Override
    public String toString() {
        // Only id, name and song count are printed.
        return "MusicSet{id=" + id + ", name='" + name + "', musicCount=" + musicCount + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with the Parcel constructor.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(artist);
        dest.writeString(des);
        dest.writeLong(albumId);
        dest.writeString(albumNetPath);
        dest.writeInt(musicCount);
        dest.writeInt(albumCount);
        dest.writeString(path);
        dest.writeString(artworkPath);
        dest.writeString(genre);
        dest.writeInt(year);
        dest.writeInt(sort);
        dest.writeString(status);
    }

    /**
     * Parcel readers need this field to rebuild a MusicSet through the Parcel constructor.
     */
    public static final Creator<MusicSet> CREATOR = new Creator<MusicSet>() {
        @Override
        public MusicSet createFromParcel(Parcel in) {
            return new MusicSet(in);
        }

        @Override
        public MusicSet[] newArray(int size) {
            return new MusicSet[size];
        }
    };
}
