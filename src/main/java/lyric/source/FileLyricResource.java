/*
 * Reads a lyric file from a path, using a given charset or one detected from the file. If the file
 * exists but cannot be read directly, it looks up the file's id in the external MediaStore files
 * table by its _data path. It then opens the file through the content resolver. When the file is
 * readable, is missing, or has no matching row, it opens the file directly instead.
 */
package lyric.source;

import charset.CharsetDetector;

import app.util.AppHolder;
import app.util.IoUtils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class FileLyricResource implements LyricResource {

    private final String path;
    private final String charsetName;

    public FileLyricResource(String path) {
        // Without a charset, CharsetDetector picks one from the file when the object is
        // constructed.
        this(path, CharsetDetector.detect(path));
    }

    public FileLyricResource(String path, String charsetName) {
        this.path = path;
        this.charsetName = charsetName;
    }

    @Override
    public BufferedReader open() throws FileNotFoundException, UnsupportedEncodingException {
        File file = new File(path);
        if (file.exists() && !file.canRead()) {
            // No direct read access: open the file through the MediaStore instead
            Context context = AppHolder.getInstance().getContext();
            Cursor cursor = null;
            Uri uri = MediaStore.Files.getContentUri("external");
            try {
                // Matches the row whose _data column equals the full path; only the _ID column is
                // fetched.
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Files.FileColumns._ID}, "_data=?", new String[]{path}, null);
                if (cursor.moveToFirst()) {
                    long id = cursor.getInt(0);
                    InputStream input = context.getContentResolver().openInputStream(ContentUris.withAppendedId(uri, id));
                    return new BufferedReader(new InputStreamReader(input, charsetName));
                }
            } finally {
                // The cursor is closed in every case, including after the reader has been
                // returned. The input stream stays open for the caller.
                IoUtils.closeQuietly(cursor);
            }
        }
        // A missing file reaches this line and throws FileNotFoundException.
        return new BufferedReader(new InputStreamReader(new FileInputStream(file), charsetName));
    }
}
