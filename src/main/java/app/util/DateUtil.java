/*
 * Formats millisecond times as clock strings and dates in the default locale; the one-argument
 * formatTime passes no builder, so a new one is made.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String formatTime(long timeMs) {
        return formatTime(timeMs, null);
    }

    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on. A given builder is cleared and
     * reused.
     */
    public static String formatTime(long timeMs, StringBuilder recycle) {
        // Negative times count as zero, and integer division drops partial seconds.
        long totalSeconds = Math.max(0, timeMs) / 1000;
        long hours = totalSeconds / 3600;
        // For example, 3,725,999 ms gives 3725 s, which is 1 h, 2 min and 5 s, shown as "1:02:05".
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        StringBuilder builder = recycle != null ? recycle : new StringBuilder(8);
        builder.setLength(0);
        if (hours > 0) {
            builder.append(hours).append(':');
        }
        if (minutes < 10) builder.append('0');
        builder.append(minutes).append(':');
        if (seconds < 10) builder.append('0');
        builder.append(seconds);
        return builder.toString();
    }

    public static String formatDate(long timeMs, String pattern) {
        // A new SimpleDateFormat is built on each call, so no formatter is shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMs));
    }
}
