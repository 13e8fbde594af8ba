package startup;

import android.app.Application;

import app.util.AppHolder;

/**
 * Application-wide set-up, run when a screen is created.
 */
public class AppInitializer {

    /**
     * Makes the application known to code without a Context of its own.
     */
    public void attach(Application application) {
        AppHolder.getInstance().init();
    }
}
