package request;

import app.common.MusicPreferences;
import app.thread.ThreadPools;
import app.util.IoUtils;
import app.util.LogUtil;
import app.util.MainHandler;

import config.remote.RemoteConfig;

import task.LoadResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs config load requests in the background: the local copy first, then, when its version
 * has expired (or a download is asked for), the server's version file; a newer version that
 * this app accepts brings the new config down and delivers it again.
 */
public class RequestManager {

    /**
     * The server the configs come from; the code names its public address, and this setting
     * (a base URL, e.g. http://127.0.0.1:8080/) replaces that address's host.
     */
    public static final String KEY_CONFIG_SERVER = "config_server";
    /**
     * The same for the web image search that album covers come from.
     */
    public static final String KEY_IMAGE_SERVER = "image_server";

    private static final RequestManager INSTANCE = new RequestManager();
    private final List<LoadRequest<?>> requests = new ArrayList<>();

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    public <T> void submit(final LoadRequest<T> request) {
        synchronized (requests) {
            requests.add(request);
        }
        ThreadPools.getNetworkExecutor().execute(() -> run(request));
    }

    public void cancel(String tag) {
        synchronized (requests) {
            for (LoadRequest<?> request : requests) {
                if (tag.equals(request.tag)) {
                    request.cancelled = true;
                }
            }
        }
    }

    private <T> void run(LoadRequest<T> request) {
        deliver(request, request.handler.loadLocal());
        RemoteConfig local = request.fetcher.loadLocal();
        if (request.needDownload || local == null || request.store.isExpired(local)) {
            RemoteConfig remote = request.fetcher.loadRemote();
            if (remote != null && request.filter.accept(remote)) {
                boolean current = local != null && request.store.compare(remote, local) <= 0;
                T config = current ? null : request.handler.loadRemote();
                if (config != null) {
                    request.handler.saveRemote();
                }
                if (current || config != null) {
                    request.store.setVersionTime(System.currentTimeMillis());
                    request.fetcher.saveRemote();
                }
                deliver(request, config);
            }
        }
        synchronized (requests) {
            requests.remove(request);
        }
    }

    private <T> void deliver(LoadRequest<T> request, T result) {
        if (result != null) {
            MainHandler.getInstance().post(() -> {
                if (!request.cancelled && request.listener != null) {
                    request.listener.onLoaded(new LoadResult<>(LoadResult.STATE_LOADED, result));
                }
            });
        }
    }

    /**
     * The address to fetch for a URL the code names: its scheme and host swapped for the
     * configured server, when one is set.
     */
    public static String resolveUrl(String url) {
        return resolveUrl(url, KEY_CONFIG_SERVER);
    }

    /**
     * As resolveUrl, with the server setting of the given key.
     */
    public static String resolveUrl(String url, String key) {
        String server = MusicPreferences.getInstance().getString(key, null);
        if (server == null || server.isEmpty()) {
            return url;
        }
        int start = url.indexOf("://");
        int pathStart = start < 0 ? -1 : url.indexOf('/', start + 3);
        String path = pathStart < 0 ? "" : url.substring(pathStart + 1);
        return (server.endsWith("/") ? server : server + "/") + path;
    }

    /**
     * Copies a URL's body to a file, reporting bytes done and total; false on any failure.
     */
    public static boolean download(String url, File file, ProgressListener listener) {
        HttpURLConnection connection = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            connection = (HttpURLConnection) new URL(resolveUrl(url)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            long total = connection.getContentLength();
            file.getParentFile().mkdirs();
            input = connection.getInputStream();
            output = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            int read;
            while ((read = input.read(buffer)) > 0) {
                output.write(buffer, 0, read);
                done += read;
                if (listener != null) {
                    listener.onProgress(done, total);
                }
            }
            return true;
        } catch (Exception e) {
            LogUtil.error("RequestManager", e);
            file.delete();
            return false;
        } finally {
            IoUtils.closeQuietly(input);
            IoUtils.closeQuietly(output);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public interface ProgressListener {
        void onProgress(long complete, long count);
    }
}
