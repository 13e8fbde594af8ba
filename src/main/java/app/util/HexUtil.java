/*
 * Encodes bytes as hex text, looking up each four-bit half of a byte in a digit table.
 */
package app.util;

/**
 * Bytes as text.
 */
public class HexUtil {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Two lower-case hex digits per byte.
     */
    public static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking after the shift drops the sign bits, so byte -1 gives "ff".
            chars[i * 2] = DIGITS[(bytes[i] >> 4) & 0xF];
            chars[i * 2 + 1] = DIGITS[bytes[i] & 0xF];
        }
        return new String(chars);
    }
}
