/*
 * Common source of lyric text: each implementation opens a new BufferedReader on demand.
 */
package lyric.source;

import java.io.BufferedReader;
import java.io.IOException;

public interface LyricResource {

    BufferedReader open() throws IOException;
}
