/*
 * Renames or deletes one lyric file by wrapping it in a one-item list for OperationHelper.execute
 * with the file operation to run. File.renameTo and File.delete report failure as false rather
 * than throwing, and the rename moves the file to newPath.
 */
package app.lyricfile;

import com.prisario.music.entity.LyricFile;

import java.io.File;
import java.util.Collections;

import app.operation.OperationHelper;

/**
 * Renames and deletes lyric files; the callback's result code is 1 when it worked, 0 otherwise.
 */
public class LyricOperations {

    public static void rename(LyricFile file, String newPath, OperationHelper.ResultCallback callback) {
        OperationHelper.execute(Collections.singletonList(file),
                target -> new File(target.getPath()).renameTo(new File(newPath)), callback);
    }

    public static void delete(LyricFile file, OperationHelper.ResultCallback callback) {
        OperationHelper.execute(Collections.singletonList(file),
                target -> new File(target.getPath()).delete(), callback);
    }
}
