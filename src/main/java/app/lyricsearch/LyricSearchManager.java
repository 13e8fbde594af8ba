package app.lyricsearch;

import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.common.MusicPreferences;
import app.lrc.LyricLines;
import app.lyric.LyricSearchListener;
import app.lyric.LyricSearchTask;
import app.lyric.LyricStatus;
import app.thread.ThreadPools;
import app.util.IoUtils;
import app.util.LogUtil;
import app.util.MainHandler;

import lyric.source.StringLyricResource;

import lyrics.LrcParser;

/**
 * Online lyric search. The server's base URL is the setting "lyric_server_url"; it answers
 * GET search?q= with a JSON array of {id, title, artist} and GET lyric?id= with the .lrc text.
 */
public class LyricSearchManager {

    public static final String KEY_SERVER_URL = "lyric_server_url";
    private static final String DEFAULT_SERVER_URL = "https://lyrics.example.net/";

    private static LyricSearchManager instance;

    /**
     * The search each listener waits for; main thread only.
     */
    private final Map<LyricSearchListener, LyricSearchTask> pending = new HashMap<>();

    public static synchronized LyricSearchManager getInstance() {
        if (instance == null) {
            instance = new LyricSearchManager();
        }
        return instance;
    }

    /**
     * Looks the task's song up and reads the best match, trying up to tries times when the
     * server can't be reached. The listener gets the result unless a later search replaced it or
     * its screen's searches were cancelled.
     */
    public void search(LyricSearchTask task, int tries, LyricSearchListener listener) {
        if (!listener.isSearchEnabled(task)) {
            return;
        }
        pending.put(listener, task);
        listener.onSearchStarted(task);
        ThreadPools.getNetworkExecutor().execute(() -> {
            LyricLines lines = null;
            for (int i = 0; i < tries && lines == null; i++) {
                try {
                    List<Result> results = query(task.getQuery());
                    lines = results.isEmpty() ? new LyricLines(LyricStatus.NOT_FOUND, null)
                            : new LyricLines(new LrcParser().parse(new StringLyricResource(download(results.get(0).getId()))));
                } catch (IOException | JSONException e) {
                    LogUtil.error("LyricSearchManager", e);
                }
            }
            LyricLines result = lines != null ? lines : new LyricLines(LyricStatus.NOT_FOUND, null);
            MainHandler.getInstance().post(() -> {
                if (pending.get(listener) == task) {
                    pending.remove(listener);
                    listener.onLyricLoaded(task, result);
                }
            });
        });
    }

    /**
     * Drops the pending searches of the listeners on that screen.
     */
    public void cancel(Context context) {
        pending.keySet().removeIf(listener -> listener.matchesContext(context));
    }

    /**
     * The matches for a query, best first. Call off the main thread.
     */
    public List<Result> query(String query) throws IOException, JSONException {
        JSONArray array = new JSONArray(get("search?q=" + Uri.encode(query)));
        List<Result> results = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            results.add(new Result(item.getString("id"), item.optString("title"), item.optString("artist")));
        }
        return results;
    }

    /**
     * The lyric text of a match. Call off the main thread.
     */
    public String download(String id) throws IOException {
        return get("lyric?id=" + Uri.encode(id));
    }

    private static String get(String path) throws IOException {
        String base = MusicPreferences.getInstance().getString(KEY_SERVER_URL, DEFAULT_SERVER_URL);
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        InputStream in = null;
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + path);
            }
            in = connection.getInputStream();
            String text = IoUtils.readText(in);
            if (text == null) {
                throw new IOException("Can't read " + path);
            }
            return text;
        } finally {
            IoUtils.closeQuietly(in);
            connection.disconnect();
        }
    }

    /**
     * One match: the id to download it by, its title and artist.
     */
    public static class Result {
        private final String id;
        private final String title;
        private final String artist;

        public Result(String id, String title, String artist) {
            this.id = id;
            this.title = title;
            this.artist = artist;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getArtist() {
            return artist;
        }
    }
}
