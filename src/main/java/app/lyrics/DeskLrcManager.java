/*
 * Process-wide singleton that decides whether the desktop lyrics view is shown. It also keeps its
 * enabled and locked settings in MusicPreferences. The view is shown only while both the enabled
 * flag and the foreground flag are true; every change to either flag calls updateDeskLrc. Changes
 * to the enabled or locked state go out to registered listeners. When MusicPlayService is running
 * it is also asked to update its notification.
 */
package app.lyrics;

import android.content.res.Configuration;

import com.prisario.music.model.lrc.desk.DeskLrcView;
import com.prisario.music.service.MusicPlayService;

import app.util.AppHolder;
import app.config.ConfigChangeManager;

import app.common.MusicPreferences;

import java.util.ArrayList;
import java.util.List;

public class DeskLrcManager {
    private static DeskLrcManager instance;

    private boolean deskLrcEnabled;
    private boolean foreground;
    private final List<DeskLrcListener> listeners = new ArrayList<>();
    private final DeskLrcView deskLrcView;

    private DeskLrcManager() {
        deskLrcView = new DeskLrcView();
        deskLrcEnabled = MusicPreferences.getInstance().isShowDesktopLyrics();
    }

    /**
     * Only calls show or hide when the current showing state differs, so repeated calls do
     * nothing.
     */
    private void updateDeskLrc() {
        boolean display = deskLrcEnabled && foreground;
        if (display) {
            if (!deskLrcView.isShowing()) {
                deskLrcView.show(AppHolder.getInstance().getContext());
            }
        } else if (deskLrcView.isShowing()) {
            deskLrcView.hide();
        }
    }

    public static DeskLrcManager getInstance() {
        if (instance == null) {
            synchronized (DeskLrcManager.class) {
                if (instance == null) {
                    instance = new DeskLrcManager();
                }
            }
        }
        return instance;
    }

    private void notifyLockChanged(boolean locked) {
        for (DeskLrcListener listener : listeners) {
            if (listener != null) {
                listener.onLrcLockChanged(locked);
            }
        }
    }

    private void notifyVisibilityChanged(boolean visible) {
        for (DeskLrcListener listener : listeners) {
            if (listener != null) {
                listener.onLrcVisibilityChanged(visible);
            }
        }
    }

    /**
     * A listener that is already registered is not added again, so it is notified only once.
     */
    public void addListener(DeskLrcListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * The view gets the configuration only while it is showing. ConfigChangeManager always gets
     * it.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (deskLrcView.isShowing()) {
            deskLrcView.onConfigurationChanged(newConfig);
        }
        ConfigChangeManager.getInstance().onConfigurationChanged(newConfig);
    }

    public void removeListener(DeskLrcListener listener) {
        listeners.remove(listener);
    }

    /**
     * The view is updated before listeners hear of the change. The preference is saved and the
     * running service's notification refreshed afterwards.
     */
    public void setDeskLrcEnabled(boolean enabled) {
        this.deskLrcEnabled = enabled;
        updateDeskLrc();
        notifyVisibilityChanged(enabled);

        MusicPreferences.getInstance().setShowDesktopLyrics(enabled);
        if (MusicPlayService.isRunning()) {
            MusicPlayService.sendAction(AppHolder.getInstance().getContext(), "ACTION_UPDATE_NOTIFICATION");
        }
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
        updateDeskLrc();
    }

    public void setDeskLrcLocked(boolean locked) {
        // Locking the view happens only while it is showing and also hides its controls.
        // Listeners, the preference and the notification are updated either way.
        if (deskLrcView.isShowing()) {
            deskLrcView.setLocked(locked, true);
            if (locked) {
                deskLrcView.setControlsVisible(false);
            }
        }
        notifyLockChanged(locked);

        MusicPreferences.getInstance().setDeskLrcLock(locked);
        if (MusicPlayService.isRunning()) {
            MusicPlayService.sendAction(AppHolder.getInstance().getContext(), "ACTION_UPDATE_NOTIFICATION");
        }
    }


    /**
     * The toggle starts from the saved preference, not from the view's state.
     */
    public void toggleLock() {
        setDeskLrcLocked(!MusicPreferences.getInstance().isDeskLrcLock());
    }

    public interface DeskLrcListener {
        void onLrcVisibilityChanged(boolean visible);

        void onLrcLockChanged(boolean locked);
    }
}
