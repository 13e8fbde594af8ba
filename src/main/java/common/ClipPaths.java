package common;

import android.os.Environment;

import java.io.File;

/**
 * Where the audio editor's clips go: the shared Ringtones folder.
 */
public class ClipPaths {

    /**
     * The folder relative to the shared storage, as the media store takes it.
     */
    public static String getRelativePath() {
        return Environment.DIRECTORY_RINGTONES + File.separator;
    }

    /**
     * The folder's absolute path, ending in a separator.
     */
    public static String getDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).getAbsolutePath() + File.separator;
    }
}
