package update;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the store's update service, which can't be reached from here: there is never a
 * newer version, so every check reports the app up to date. The "hide update reminder" choice is
 * kept while the app runs.
 */
public class UpdateManager {
    private static final UpdateManager INSTANCE = new UpdateManager();

    private final List<UpdateListener> listeners = new ArrayList<>();
    private boolean reminderHidden;

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    public boolean isReminderHidden() {
        return reminderHidden;
    }

    public void setReminderHidden(boolean hidden) {
        this.reminderHidden = hidden;
    }

    public void registerListener(Activity activity, UpdateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void checkUpdate(Activity activity) {
        UpdateState state = new UpdateState(true);
        for (UpdateListener listener : new ArrayList<>(listeners)) {
            listener.onUpdateStateChanged(state);
        }
    }
}
