/*
 * Serves lyrics held in memory as raw bytes, decoding them with a named charset each time open()
 * is called.
 */
package lyric.source;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class BytesLyricResource implements LyricResource {

    private final byte[] data;
    private final String charsetName;

    public BytesLyricResource(byte[] data, String charsetName) {
        this.data = data;
        this.charsetName = charsetName;
    }

    @Override
    public BufferedReader open() throws UnsupportedEncodingException {
        // Each call wraps the same array in a fresh stream. An unknown charset name throws
        // UnsupportedEncodingException here.
        return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data), charsetName));
    }
}
