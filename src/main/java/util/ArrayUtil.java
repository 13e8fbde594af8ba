package util;

/**
 * Lookups in plain arrays.
 */
public class ArrayUtil {

    /**
     * The index of the first element equal to value, -1 when there is none (or no array).
     */
    public static int indexOf(int[] array, int value) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == value) {
                    return i;
                }
            }
        }
        return -1;
    }
}
