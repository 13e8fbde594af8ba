/*
 * open inserts the pending entry, keeps its Uri and returns a read-write descriptor for it. close
 * uses that Uri to delete the entry when nothing was written, or to clear the pending flag and
 * copy the entry's id and DATA path into the clip song. close has to follow open; with no Uri it
 * reports the clip as not kept.
 */
package clip;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import app.util.AppHolder;

import com.prisario.music.entity.Music;

import common.ClipPaths;

import java.io.File;
import java.io.IOException;

/**
 * Writes the clip through the system's media store (Android 11 and later): a pending audio entry
 * named after the clip song's file, in the clips folder, that is published once written. The clip
 * song then takes the entry's id and path.
 */
public class MediaStoreClipWriter implements ClipWriter {
    private final Music clip;
    private final String mimeType;
    /**
     * Set by open; it stays null until an insert succeeds.
     */
    private Uri uri;

    public MediaStoreClipWriter(Music clip, String mimeType) {
        this.clip = clip;
        this.mimeType = mimeType;
    }

    @Override
    public ParcelFileDescriptor open() throws IOException {
        ContentResolver resolver = AppHolder.getInstance().getContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, new File(clip.getPath()).getName());
        values.put(MediaStore.Audio.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Audio.Media.RELATIVE_PATH, ClipPaths.getRelativePath());
        // A pending entry is hidden from other apps until close clears the flag.
        values.put(MediaStore.Audio.Media.IS_PENDING, 1);
        uri = resolver.insert(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
        if (uri == null) {
            throw new IOException("the media store refused " + clip.getPath());
        }
        ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, "rw");
        if (descriptor == null) {
            throw new IOException("cannot open " + uri);
        }
        return descriptor;
    }

    @Override
    public boolean close(boolean written) {
        // The insert never happened, so there is nothing to remove.
        if (uri == null) {
            return false;
        }
        ContentResolver resolver = AppHolder.getInstance().getContext().getContentResolver();
        if (!written) {
            resolver.delete(uri, null, null);
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.IS_PENDING, 0);
        resolver.update(uri, values, null, null);
        // The id is the last segment of the inserted Uri.
        clip.setMediaId(ContentUris.parseId(uri));
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            // When DATA is null, the clip song keeps the path it already had.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                clip.setPath(cursor.getString(0));
            }
        }
        return true;
    }
}
