/*
 * A static registry of DownloadListeners, each kept once, which ThemeDownloader reads to send
 * every event.
 */
package download;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens that follow every download, whoever started it.
 */
public class DownloadObserverHub {

    private static final List<DownloadListener> listeners = new ArrayList<>();

    public static void addListener(DownloadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns a copy, so a listener may add or remove itself while it is being notified.
     */
    static List<DownloadListener> getListeners() {
        return new ArrayList<>(listeners);
    }
}
