package util;

import android.content.Intent;

/**
 * Intent helpers.
 */
public class IntentUtil {

    /**
     * A new intent with the same action, data, flags and extras; an empty one for null.
     */
    public static Intent copyIntent(Intent intent) {
        return intent == null ? new Intent() : new Intent(intent);
    }
}
