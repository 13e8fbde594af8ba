/*
 * Holds every field of one library song. Unknown values are marked by defaults: id, bitrate,
 * sample rate and progress all start at -1. The Parcel constructor and writeToParcel must read and
 * write the same fields in the same order, and updateFrom copies that same field list, so a new
 * field has to be added to all three. equals and hashCode look at the id alone, so two copies with
 * different data count as one song in lists, sets and maps. copy makes a fresh object by running
 * updateFrom on it.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One song of the library. The id is the library's own row id (-1 for the empty song); mediaId is
 * the media store's id of the file. Equality compares the id only.
 */
public class Music implements Parcelable {

    /**
     * -1 means no library row. isValid, equals and hashCode all depend on this field.
     */
    private int id = -1;
    private long mediaId;
    /**
     * Title, artist and album start as empty strings. The other strings start as null.
     */
    private String title = "";
    private String artist = "";
    private String album = "";
    private String albumArtist;
    private long albumId;
    private String genre;
    private int year;
    private int track;
    private int duration;
    private String path;
    private String displayName;
    private long size;
    private long date;
    private String folder;
    private boolean favorite;
    private int lyricOffset;
    private String lyricPath;
    private String artworkPath;
    // 1: shown (0: hidden by the user).
    private int hideState = 1;
    private long hideTime;
    // 1: in the library (0: removed to the deleted songs, 2: its file deleted).
    private int deleteState = 1;
    private long deleteTime;
    /**
     * -1 marks a bitrate or sample rate that is not known.
     */
    private int bitrate = -1;
    private int sampleRate = -1;
    private int progress = -1;

    public Music() {
    }

    public Music(int id) {
        this.id = id;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Any change in order or count
     * makes every later field read the wrong bytes.
     */
    protected Music(Parcel in) {
        id = in.readInt();
        mediaId = in.readLong();
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        albumArtist = in.readString();
        albumId = in.readLong();
        genre = in.readString();
        year = in.readInt();
        track = in.readInt();
        duration = in.readInt();
        path = in.readString();
        displayName = in.readString();
        size = in.readLong();
        date = in.readLong();
        folder = in.readString();
        // The flag travels as one byte, and any nonzero value reads as true.
        favorite = in.readByte() != 0;
        lyricOffset = in.readInt();
        lyricPath = in.readString();
        artworkPath = in.readString();
        hideState = in.readInt();
        hideTime = in.readLong();
        deleteState = in.readInt();
        deleteTime = in.readLong();
        bitrate = in.readInt();
        sampleRate = in.readInt();
        progress = in.readInt();
    }

    /**
     * The song shown when nothing is loaded: id -1, empty title and artist.
     */
    public static Music empty() {
        // Each call returns a new object, so changing it never affects another empty song.
        return new Music();
    }

    /**
     * Every field, the id included, is copied into a new object. After the call the copy equals
     * this song but can be changed on its own.
     */
    public Music copy() {
        Music music = new Music();
        music.updateFrom(this);
        return music;
    }

    /**
     * Takes every field of the given song, the id included.
     */
    public void updateFrom(Music music) {
        // The id is copied too, so after the call this object equals the source song.
        id = music.id;
        mediaId = music.mediaId;
        title = music.title;
        artist = music.artist;
        album = music.album;
        albumArtist = music.albumArtist;
        albumId = music.albumId;
        genre = music.genre;
        year = music.year;
        track = music.track;
        duration = music.duration;
        path = music.path;
        displayName = music.displayName;
        size = music.size;
        date = music.date;
        folder = music.folder;
        favorite = music.favorite;
        lyricOffset = music.lyricOffset;
        lyricPath = music.lyricPath;
        artworkPath = music.artworkPath;
        hideState = music.hideState;
        hideTime = music.hideTime;
        deleteState = music.deleteState;
        deleteTime = music.deleteTime;
        bitrate = music.bitrate;
        sampleRate = music.sampleRate;
        progress = music.progress;
    }

    /**
     * Only the id decides validity. A song with a title and path but id -1 is still invalid.
     */
    public boolean isValid() {
        return id != -1;
    }

    /**
     * The song must also have a positive duration. For example, a valid song with duration 0 gives
     * false, while one with duration 215000 gives true.
     */
    public boolean isSeekable() {
        return isValid() && duration > 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getMediaId() {
        return mediaId;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getAlbumArtist() {
        return albumArtist;
    }

    public void setAlbumArtist(String albumArtist) {
        this.albumArtist = albumArtist;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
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

    public int getTrack() {
        return track;
    }

    public void setTrack(int track) {
        this.track = track;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Time the file was last modified, in ms.
     */
    public long getDate() {
        return date;
    }

    /**
     * The setter's name differs from the getter's, but it writes the same date field that getDate
     * returns.
     */
    public void setDateModified(long date) {
        this.date = date;
    }

    /**
     * Path of the folder that holds the file.
     */
    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getLyricOffset() {
        return lyricOffset;
    }

    public void setLyricOffset(int lyricOffset) {
        this.lyricOffset = lyricOffset;
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public void setLyricPath(String lyricPath) {
        this.lyricPath = lyricPath;
    }

    /**
     * Path of the artwork the user chose for this song, or null.
     */
    public String getArtworkPath() {
        return artworkPath;
    }

    public void setArtworkPath(String artworkPath) {
        this.artworkPath = artworkPath;
    }

    public int getHideState() {
        return hideState;
    }

    public void setHideState(int hideState) {
        this.hideState = hideState;
    }

    public long getHideTime() {
        return hideTime;
    }

    public void setHideTime(long hideTime) {
        this.hideTime = hideTime;
    }

    public int getDeleteState() {
        return deleteState;
    }

    public void setDeleteState(int deleteState) {
        this.deleteState = deleteState;
    }

    public long getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * -1 while no position is known for this song.
     */
    public int getProgress() {
        return progress;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of the getClass comparison, an instance of a subclass never equals a plain
        // Music, even with the same id.
        if (o == null || getClass() != o.getClass()) return false;
        return id == ((Music) o).id;
    }

    @Override
    public int hashCode() {
        // This matches equals, which also uses only the id. Every invalid song therefore hashes to
        // -1, and all of them equal one another.
        return id;
    }

    @Override
    public String toString() {
        // Only id, title and path are printed.
        return "Music{id=" + id + ", title='" + title + "', path='" + path + "'}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(mediaId);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(albumArtist);
        dest.writeLong(albumId);
        dest.writeString(genre);
        dest.writeInt(year);
        dest.writeInt(track);
        dest.writeInt(duration);
        dest.writeString(path);
        dest.writeString(displayName);
        dest.writeLong(size);
        dest.writeLong(date);
        dest.writeString(folder);
        // The flag is written as 1 or 0, which the Parcel constructor turns back into a boolean.
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeInt(lyricOffset);
        dest.writeString(lyricPath);
        dest.writeString(artworkPath);
        dest.writeInt(hideState);
        dest.writeLong(hideTime);
        dest.writeInt(deleteState);
        dest.writeLong(deleteTime);
        dest.writeInt(bitrate);
        dest.writeInt(sampleRate);
        dest.writeInt(progress);
    }

    /**
     * Parcel readers such as readParcelable need this field to rebuild a Music. It builds the song
     * through the Parcel constructor.
     */
    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };
}
