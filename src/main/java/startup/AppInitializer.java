package startup;

import android.app.Application;

import app.util.AppHolder;
import musicutil.LockScreenNotifier;
import musicutil.ShakeManager;

/**
 * Application-wide set-up, run when a screen is created.
 */
public class AppInitializer {

    /**
     * Makes the application known to code without a Context of its own.
     */
    public void attach(Application application) {
        AppHolder.getInstance().init();
        // Each applies its setting when created: shake to change songs, the lock-screen player.
        ShakeManager.getInstance();
        LockScreenNotifier.getInstance();
    }
}
