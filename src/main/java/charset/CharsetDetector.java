package charset;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Guesses the charset of a text file (lyrics) from its first bytes: a byte-order mark, else
 * UTF-8 when the bytes are valid UTF-8, else GBK, the usual encoding of non-UTF-8 lyric files.
 */
public class CharsetDetector {

    public static String detect(String path) {
        byte[] buffer = new byte[4096];
        int length = 0;
        try (InputStream input = new FileInputStream(path)) {
            int read;
            while (length < buffer.length && (read = input.read(buffer, length, buffer.length - length)) > 0) {
                length += read;
            }
        } catch (IOException e) {
            return "UTF-8";
        }
        if (length >= 2 && (buffer[0] & 0xFF) == 0xFF && (buffer[1] & 0xFF) == 0xFE) {
            return "UTF-16LE";
        }
        if (length >= 2 && (buffer[0] & 0xFF) == 0xFE && (buffer[1] & 0xFF) == 0xFF) {
            return "UTF-16BE";
        }
        return isUtf8(buffer, length) ? "UTF-8" : "GBK";
    }

    private static boolean isUtf8(byte[] bytes, int length) {
        int i = 0;
        while (i < length) {
            int b = bytes[i] & 0xFF;
            int follow = b < 0x80 ? 0 : (b & 0xE0) == 0xC0 ? 1 : (b & 0xF0) == 0xE0 ? 2 : (b & 0xF8) == 0xF0 ? 3 : -1;
            if (follow < 0) {
                return false;
            }
            for (int j = 1; j <= follow; j++) {
                // A sequence cut by the end of the buffer still counts as UTF-8.
                if (i + j < length && (bytes[i + j] & 0xC0) != 0x80) {
                    return false;
                }
            }
            i += follow + 1;
        }
        return true;
    }
}
