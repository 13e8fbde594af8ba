package com.prisario.music.model.image;

/**
 * The album whose cover is searched online (ActivityAlbumGetter, under the ArgumentCache key
 * "AlbumData").
 */
public class AlbumData {
    public final String artist;
    public final String album;

    public AlbumData(String artist, String album) {
        this.artist = artist;
        this.album = album;
    }
}
