package com.prisario.music.model.image;

import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.IoUtils;
import app.util.LogUtil;
import request.RequestManager;

/**
 * Finds album cover pictures online: the image search's answer for "artist album" is read and the
 * picture addresses in it (jpg, png, gif) are listed. The search server's address goes through
 * RequestManager.resolveUrl, so the setting "image_server" can point it elsewhere.
 */
public class AlbumImageSearcher {
    private static final ImageSource SOURCE = new ImageSource("https://www.google.com/search?site=imghp&tbm=isch&source=hp&q=%s&tbs=isz:l");
    private static final Pattern IMAGE_URL = Pattern.compile("https?://[^\"'\\s<>\\\\]+?\\.(?:jpe?g|png|gif)", Pattern.CASE_INSENSITIVE);

    public static ImageSource getImageSource(Context context) {
        return SOURCE;
    }

    /**
     * Blocks on the network. The picture addresses found, in order and without repeats; null when
     * the search failed.
     */
    public static List<String> searchImages(String artist, String album) {
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            URL url = new URL(RequestManager.resolveUrl(SOURCE.getSearchUrl(artist, album), RequestManager.KEY_IMAGE_SERVER));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            input = connection.getInputStream();
            String body = IoUtils.readText(input);
            if (body == null) {
                return null;
            }
            List<String> urls = new ArrayList<>();
            Matcher matcher = IMAGE_URL.matcher(body);
            while (matcher.find()) {
                if (!urls.contains(matcher.group())) {
                    urls.add(matcher.group());
                }
            }
            return urls;
        } catch (Exception e) {
            LogUtil.error("AlbumImageSearcher", e);
            return null;
        } finally {
            IoUtils.closeQuietly(input);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
