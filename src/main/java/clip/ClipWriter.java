package clip;

import android.os.ParcelFileDescriptor;

import java.io.IOException;

/**
 * Where the audio editor writes a clip: open() gives the new file to write, close() ends it.
 */
public interface ClipWriter {

    /**
     * Creates the clip's file, empty, open for writing.
     */
    ParcelFileDescriptor open() throws IOException;

    /**
     * Ends the clip: a written one is made known to the system (and the clip song gets its path
     * there), an unwritten one is removed. Returns whether the clip is kept.
     */
    boolean close(boolean written);
}
