package app.lyric;

import android.view.Gravity;
import android.widget.TextView;

/**
 * Number parsing for lyric tags, and the lyric alignment applied to text views.
 */
public class NumberUtils {

    /**
     * The value of an ASCII digit, -1 for any other character.
     */
    public static int digitValue(char c) {
        return c >= '0' && c <= '9' ? c - '0' : -1;
    }

    /**
     * Parses a whole number, allowing surrounding blanks and a sign; -1 when the text is no number.
     */
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Lyric alignment 0 left, 1 centre, 2 right, as the lyric view draws it.
     */
    public static void applyTextAlign(int textAlign, TextView... views) {
        int gravity = textAlign == 0 ? Gravity.START : textAlign == 2 ? Gravity.END : Gravity.CENTER_HORIZONTAL;
        for (TextView view : views) {
            if (view != null) {
                view.setGravity(gravity | Gravity.CENTER_VERTICAL);
            }
        }
    }
}
