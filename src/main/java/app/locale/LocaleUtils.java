package app.locale;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import app.common.MusicPreferences;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The app's language: English when the "use English" setting is on, else the system's. Screens
 * are built in it and rebuilt when it changes while they live.
 */
public class LocaleUtils {
    /**
     * The locale each live screen was built in.
     */
    private static final Map<Activity, Locale> screens = new WeakHashMap<>();

    public static Locale getLocale() {
        if (MusicPreferences.getInstance().isUseEnglish()) {
            return Locale.ENGLISH;
        }
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    /**
     * The context a screen is built on: the base context with the app's locale.
     */
    public static Context wrapContext(Context context) {
        Locale locale = getLocale();
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        if (locale.equals(configuration.getLocales().get(0))) {
            return context;
        }
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * The new configuration of a screen, with the app's locale in it.
     */
    public static Configuration updateConfiguration(Activity activity, Configuration newConfig) {
        newConfig.setLocale(getLocale());
        return newConfig;
    }

    public static void init(Activity activity, Bundle savedInstanceState) {
        screens.put(activity, getLocale());
    }

    /**
     * Rebuilds the screen when the language changed since it was built.
     */
    public static void resume(Activity activity) {
        Locale locale = screens.get(activity);
        if (locale != null && !locale.equals(getLocale())) {
            screens.remove(activity);
            activity.recreate();
        }
    }

    public static void release(Activity activity) {
        screens.remove(activity);
    }

    /**
     * Called after the setting changed: the screen is rebuilt now, the others when they resume.
     */
    public static void switchLanguage(Activity activity) {
        resume(activity);
    }
}
