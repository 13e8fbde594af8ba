package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * Stand-in for the device's media store (the system media provider, authority "media"), which
 * the JVM test environment does not have. Register it under "media" and give it a folder: it lists
 * the audio files under that folder (subfolders included), reads their tags with jaudiotagger, and
 * answers queries of MediaStore.Audio.Media (content://media/VOLUME/audio/media[/ID]) with the
 * columns asked for; selections are not applied. A new audio file is inserted under its relative
 * path in the shared storage, opened for writing, and read like the others once published.
 */
public class MediaStoreProvider extends ContentProvider {

    /**
     * Told of every audio file the provider lists, e.g. to make it playable.
     */
    public interface FileListener {
        void onAudioFile(String path, int durationMs);
    }

    private static final List<String> EXTENSIONS = Arrays.asList("mp3", "wav", "ogg", "flac", "m4a");

    private final List<Object[]> rows = new ArrayList<>();
    private FileListener listener;
    private final List<String> columns = Arrays.asList("_id", "_data", "title", "artist", "album", "album_id",
            "artist_id", "album_artist", "genre", "duration", "_size", "date_added", "date_modified", "track",
            "year", "_display_name", "mime_type", "is_music", "bitrate");

    @Override
    public boolean onCreate() {
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
        return true;
    }

    /**
     * Lists the audio files under the folder (ids from 1, in path order) and tells the listener of
     * each; files whose tags cannot be read are left out.
     */
    public synchronized void setFolder(File folder, FileListener listener) {
        this.listener = listener;
        rows.clear();
        List<File> files = new ArrayList<>();
        collect(folder, files);
        files.sort((a, b) -> a.getPath().compareTo(b.getPath()));
        for (File file : files) {
            Object[] row = read(file, rows.size() + 1);
            if (row != null) rows.add(row);
        }
    }

    /**
     * The file's row under the id, from its tags; null when they cannot be read.
     */
    private Object[] read(File file, int id) {
        try {
            AudioFile audioFile = AudioFileIO.read(file);
            Tag tag = audioFile.getTag();
            String fileName = file.getName();
            int dot = fileName.lastIndexOf('.');
            String title = first(tag, FieldKey.TITLE, fileName.substring(0, dot));
            String artist = first(tag, FieldKey.ARTIST, "<unknown>");
            String album = first(tag, FieldKey.ALBUM, file.getParentFile().getName());
            int duration = (int) Math.round(audioFile.getAudioHeader().getPreciseTrackLength() * 1000);
            long seconds = file.lastModified() / 1000;
            if (listener != null) listener.onAudioFile(file.getAbsolutePath(), duration);
            return new Object[]{id, file.getAbsolutePath(), title, artist, album,
                    (long) album.hashCode() & 0xffffffffL, (long) artist.hashCode() & 0xffffffffL,
                    first(tag, FieldKey.ALBUM_ARTIST, null), first(tag, FieldKey.GENRE, null), duration,
                    file.length(), seconds, seconds, number(first(tag, FieldKey.TRACK, null)),
                    number(first(tag, FieldKey.YEAR, null)), fileName,
                    "audio/" + fileName.substring(dot + 1).toLowerCase(Locale.ROOT), 1,
                    audioFile.getAudioHeader().getBitRateAsNumber() * 1000};
        } catch (Exception e) {
            // Not an audio file jaudiotagger reads: not listed.
            return null;
        }
    }

    private static void collect(File folder, List<File> files) {
        File[] children = folder.listFiles();
        if (children == null) return;
        for (File child : children) {
            String name = child.getName();
            if (child.isDirectory()) {
                collect(child, files);
            } else if (EXTENSIONS.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT))) {
                files.add(child);
            }
        }
    }

    private static String first(Tag tag, FieldKey key, String fallback) {
        String value = tag == null ? null : tag.getFirst(key);
        return value == null || value.isEmpty() ? fallback : value;
    }

    private static int number(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.split("/")[0].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3 || !"audio".equals(segments.get(1)) || !"media".equals(segments.get(2))) {
            return null;
        }
        String[] names = projection != null ? projection : columns.toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(names);
        for (Object[] row : rows) {
            if (segments.size() > 3 && !segments.get(3).equals(String.valueOf(row[0]))) continue;
            Object[] values = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                int index = columns.indexOf(names[i]);
                values[i] = index < 0 ? null : row[index];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPathSegments().size() > 3 ? "vnd.android.cursor.item/audio" : "vnd.android.cursor.dir/audio";
    }

    /**
     * A new entry for the file DISPLAY_NAME under RELATIVE_PATH in the shared storage; it is
     * written through openFile and read once update publishes it (IS_PENDING 0).
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        File file = new File(Environment.getExternalStoragePublicDirectory(values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)),
                values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        if (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs()) return null;
        int id = 1;
        for (Object[] row : rows) id = Math.max(id, (Integer) row[0] + 1);
        Object[] row = new Object[columns.size()];
        row[0] = id;
        row[1] = file.getAbsolutePath();
        rows.add(row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Object[] row = row(uri);
        if (row == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(new File((String) row[1]), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        Object[] row = row(uri);
        if (row == null) return 0;
        rows.remove(row);
        new File((String) row[1]).delete();
        return 1;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Object[] row = row(uri);
        if (row == null) return 0;
        if (Integer.valueOf(0).equals(values.getAsInteger(MediaStore.MediaColumns.IS_PENDING))) {
            Object[] read = read(new File((String) row[1]), (Integer) row[0]);
            if (read != null) rows.set(rows.indexOf(row), read);
        }
        return 1;
    }

    private Object[] row(Uri uri) {
        for (Object[] row : rows) {
            if (String.valueOf(row[0]).equals(uri.getLastPathSegment())) return row;
        }
        return null;
    }
}
