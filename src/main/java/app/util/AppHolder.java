package app.util;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Method;

/**
 * Holds the application for code that has no Context of its own. The app declares no Application
 * class, so the running one is taken from the framework (ActivityThread.currentApplication(), a
 * hidden but stable call that Robolectric also backs) the first time it is asked for.
 */
public class AppHolder {

    private static final AppHolder INSTANCE = new AppHolder();

    private Method currentApplication;
    private Application application;
    private Application initializedFor;

    public static AppHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Looks up the running application. Asked again on each use, so a new process-level
     * application (a fresh one per Robolectric test) replaces the one held before.
     */
    public synchronized void init() {
        try {
            if (currentApplication == null) {
                currentApplication = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            }
            Application current = (Application) currentApplication.invoke(null);
            if (current != null) {
                application = current;
            }
        } catch (Exception e) {
            LogUtil.error("AppHolder", e);
        }
    }

    public Application getApplication() {
        init();
        return application;
    }

    public Context getContext() {
        return getApplication();
    }

    /**
     * True once setInitialized(true) was called for the current application.
     */
    public boolean isInitialized() {
        Application current = getApplication();
        return current != null && current == initializedFor;
    }

    public void setInitialized(boolean initialized) {
        initializedFor = initialized ? getApplication() : null;
    }
}
