package app.util;

import android.view.Gravity;

/**
 * Bit-flag helpers, and a gravity test that compares whole axes rather than bits.
 */
public class GravityUtils {

    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }

    public static int addFlag(int flags, int... added) {
        for (int flag : added) {
            flags |= flag;
        }
        return flags;
    }

    public static int removeFlag(int flags, int flag) {
        return flags & ~flag;
    }

    /**
     * True when gravity has the horizontal and vertical parts of target. Bits alone would not do:
     * LEFT (3) contains the bit of CENTER_HORIZONTAL (1).
     */
    public static boolean hasGravity(int gravity, int target) {
        int horizontal = target & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = target & Gravity.VERTICAL_GRAVITY_MASK;
        return (horizontal == 0 || (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == horizontal)
                && (vertical == 0 || (gravity & Gravity.VERTICAL_GRAVITY_MASK) == vertical);
    }
}
