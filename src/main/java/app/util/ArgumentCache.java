package app.util;

import android.app.PendingIntent;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects from one screen or dialog to the next under a fixed key, instead of a Bundle.
 */
public class ArgumentCache {

    private static final Map<String, Object> VALUES = new HashMap<>();

    public static void put(String key, Object value) {
        synchronized (VALUES) {
            VALUES.put(key, value);
        }
    }

    /**
     * The value stored under key, or null. With remove it is taken out, so a second get finds
     * nothing.
     */
    public static Object get(String key, boolean remove) {
        synchronized (VALUES) {
            return remove ? VALUES.remove(key) : VALUES.get(key);
        }
    }

    /**
     * Flags for a PendingIntent that is updated in place; immutable where the platform asks for
     * an explicit choice.
     */
    public static int getPendingFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.FLAG_UPDATE_CURRENT;
    }
}
