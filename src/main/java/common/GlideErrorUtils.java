package common;

import com.bumptech.glide.load.engine.GlideException;

/**
 * Readable text of a failed Glide load, for the log.
 */
public class GlideErrorUtils {

    public static String describe(GlideException e) {
        if (e == null) {
            return "unknown error";
        }
        StringBuilder text = new StringBuilder(String.valueOf(e.getMessage()));
        for (Throwable cause : e.getRootCauses()) {
            text.append("; ").append(cause);
        }
        return text.toString();
    }
}
