/*
 * A URL stays in the running map from start to finish, so getStatus reports 2 for it and a second
 * download call for it returns early. The file is fetched on the network image executor into a
 * ".tmp" file beside the target and renamed only after success, so the target name appears only
 * for a finished download.
 */
package download;

import app.thread.ThreadPools;
import app.util.FileUtil;
import app.util.MainHandler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import request.RequestManager;

/**
 * Downloads theme pictures to the app's Skins folder. Status: 0 not downloaded, 2 downloading,
 * 3 downloaded.
 */
public class ThemeDownloader {

    private static final Map<String, Integer> running = new HashMap<>();

    /**
     * Where the picture of a URL is kept once downloaded.
     */
    public static String getLocalPath(String url) {
        // The file name is the text after the last '/', for example "b.jpg" from ".../a/b.jpg";
        // URLs with the same last segment share one file.
        return FileUtil.getAppDir() + "Skins/" + url.substring(url.lastIndexOf('/') + 1);
    }

    public static synchronized int getStatus(String url) {
        if (running.containsKey(url)) {
            return 2;
        }
        return new File(getLocalPath(url)).exists() ? 3 : 0;
    }

    /**
     * Starts the download unless it is running; the listener and the hub's listeners hear of it
     * on the main thread.
     */
    public static void download(final String url, final DownloadListener listener) {
        // The check and the put happen under one lock, so two calls at the same moment cannot both
        // start.
        synchronized (ThemeDownloader.class) {
            if (running.containsKey(url)) {
                return;
            }
            running.put(url, 2);
        }
        notify(listener, l -> l.onDownloadStart(url));
        ThreadPools.getNetworkImageExecutor().execute(() -> {
            File target = new File(getLocalPath(url));
            File temp = new File(target.getPath() + ".tmp");
            // done is true only when both the download and the rename succeed.
            boolean done = RequestManager.download(url, temp,
                    (complete, count) -> notify(listener, l -> l.onDownloadProgress(url, complete, count)))
                    && temp.renameTo(target);
            synchronized (ThemeDownloader.class) {
                running.remove(url);
            }
            // Finish code 0 means done and 1 means failed.
            notify(listener, l -> l.onDownloadFinish(url, done ? 0 : 1));
        });
    }

    private static void notify(DownloadListener listener, Callback callback) {
        MainHandler.getInstance().post(() -> {
            for (DownloadListener l : DownloadObserverHub.getListeners()) {
                callback.call(l);
            }
            // A listener that is already in the hub is not called a second time.
            if (listener != null && !DownloadObserverHub.getListeners().contains(listener)) {
                callback.call(listener);
            }
        });
    }

    private interface Callback {
        void call(DownloadListener listener);
    }
}
