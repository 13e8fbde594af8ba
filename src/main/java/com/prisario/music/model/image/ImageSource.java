package com.prisario.music.model.image;

import android.net.Uri;

/**
 * A web image search: the address of its result page for an album.
 */
public class ImageSource {
    private final String urlPattern;

    ImageSource(String urlPattern) {
        this.urlPattern = urlPattern;
    }

    public String getSearchUrl(String artist, String album) {
        return String.format(urlPattern, Uri.encode(artist + " " + album));
    }
}
