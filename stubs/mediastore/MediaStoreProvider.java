package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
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
 * columns asked for; selections are not applied. It is read-only.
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
        rows.clear();
        List<File> files = new ArrayList<>();
        collect(folder, files);
        files.sort((a, b) -> a.getPath().compareTo(b.getPath()));
        for (File file : files) {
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
                rows.add(new Object[]{rows.size() + 1, file.getAbsolutePath(), title, artist, album,
                        (long) album.hashCode() & 0xffffffffL, (long) artist.hashCode() & 0xffffffffL,
                        first(tag, FieldKey.ALBUM_ARTIST, null), first(tag, FieldKey.GENRE, null), duration,
                        file.length(), seconds, seconds, number(first(tag, FieldKey.TRACK, null)),
                        number(first(tag, FieldKey.YEAR, null)), fileName,
                        "audio/" + fileName.substring(dot + 1).toLowerCase(Locale.ROOT), 1,
                        audioFile.getAudioHeader().getBitRateAsNumber() * 1000});
                if (listener != null) listener.onAudioFile(file.getAbsolutePath(), duration);
            } catch (Exception e) {
                // Not an audio file jaudiotagger reads: not listed.
            }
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

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
