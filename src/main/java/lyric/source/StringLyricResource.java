/*
 * Serves lyrics already held as a string; open() wraps it in a new reader on each call.
 */
package lyric.source;

import java.io.BufferedReader;
import java.io.StringReader;

public class StringLyricResource implements LyricResource {

    private final String text;

    public StringLyricResource(String text) {
        this.text = text;
    }

    @Override
    public BufferedReader open() {
        // Reading from a string cannot fail here, so no exception is declared.
        return new BufferedReader(new StringReader(text));
    }
}
