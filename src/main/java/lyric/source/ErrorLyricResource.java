/*
 * Lyric source that always fails: every open() throws an IOException, so callers take their error
 * path.
 */
package lyric.source;

import java.io.BufferedReader;
import java.io.IOException;

public class ErrorLyricResource implements LyricResource {

    @Override
    public BufferedReader open() throws IOException {
        throw new IOException("ErrorLyricResource can not open file!");
    }
}
