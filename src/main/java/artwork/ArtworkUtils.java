package artwork;

import android.app.Activity;
import android.content.Context;

/**
 * Checks before artwork is loaded.
 */
public class ArtworkUtils {

    /**
     * True when the screen is closing or gone, when a load could no longer show.
     */
    public static boolean shouldSkipArtwork(Context context) {
        return context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }
}
