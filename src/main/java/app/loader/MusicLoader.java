package app.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import app.common.MusicPreferences;
import app.data.BackgroundExecutor;
import app.data.MusicManager;
import app.musicutil.AudioController;
import app.util.AppHolder;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's songs from the media store (MediaStore.Audio) into the library. Files the
 * user's scan settings exclude (too small, too short, not music) are left out; what the library
 * keeps per song (playlists, favourite, play count, hidden state) stays for songs still there.
 * Songs in hidden folders are read too, and the library keeps them out of its sets.
 */
public class MusicLoader {

    private static final MusicLoader instance = new MusicLoader();

    public static MusicLoader getInstance() {
        return instance;
    }

    /**
     * Scans in the background, then lets the lists reload.
     */
    public void loadMusic() {
        BackgroundExecutor.execute(() -> {
            scan();
            AudioController.getInstance().notifyListenersRefresh();
        });
    }

    /**
     * Scans the media store now (off the main thread) and returns the number of songs read.
     */
    public int scan() {
        Context context = AppHolder.getInstance().getApplication();
        List<Music> musics = query(context.getContentResolver(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        MusicManager.getInstance().updateLibrary(musics);
        return musics.size();
    }

    /**
     * Reads the one song of a media store uri into the library. Returns it, or null when the uri
     * gives no song the scan settings accept.
     */
    public Music loadMusic(Context context, Uri uri) {
        List<Music> musics = query(context.getContentResolver(), uri);
        if (musics.isEmpty()) return null;
        Music music = musics.get(0);
        int id = MusicManager.getInstance().getMusicIdByPath(music.getPath());
        if (id == -1) {
            return MusicManager.getInstance().insert(music) == -1 ? null : music;
        }
        music.setId(id);
        return music;
    }

    private static String[] projection() {
        List<String> columns = new ArrayList<>();
        columns.add(MediaStore.Audio.Media._ID);
        columns.add(MediaStore.Audio.Media.DATA);
        columns.add(MediaStore.Audio.Media.TITLE);
        columns.add(MediaStore.Audio.Media.ARTIST);
        columns.add(MediaStore.Audio.Media.ALBUM);
        columns.add(MediaStore.Audio.Media.ALBUM_ID);
        columns.add(MediaStore.Audio.Media.DURATION);
        columns.add(MediaStore.Audio.Media.SIZE);
        columns.add(MediaStore.Audio.Media.DATE_ADDED);
        columns.add(MediaStore.Audio.Media.TRACK);
        columns.add(MediaStore.Audio.Media.YEAR);
        columns.add(MediaStore.Audio.Media.DISPLAY_NAME);
        columns.add(MediaStore.Audio.Media.IS_MUSIC);
        // Columns of Android 11 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            columns.add(MediaStore.Audio.Media.GENRE);
            columns.add(MediaStore.Audio.Media.ALBUM_ARTIST);
        }
        return columns.toArray(new String[0]);
    }

    private static List<Music> query(ContentResolver resolver, Uri uri) {
        List<Music> musics = new ArrayList<>();
        MusicPreferences preferences = MusicPreferences.getInstance();
        try (Cursor c = resolver.query(uri, projection(), null, null, null)) {
            if (c == null) return musics;
            while (c.moveToNext()) {
                String path = c.getString(1);
                int duration = c.getInt(6);
                long size = c.getLong(7);
                if (path == null
                        || (preferences.isIgnoreRingtoneEnable() && c.getInt(12) == 0)
                        || (preferences.isIgnoreDurationEnable() && duration < preferences.getExcludeMusicDuration())
                        || (preferences.isIgnoreSizeEnable() && size < preferences.getExcludeMusicSize())) {
                    continue;
                }
                Music music = new Music();
                music.setMediaId(c.getLong(0));
                music.setPath(path);
                int slash = path.lastIndexOf('/');
                music.setFolder(slash > 0 ? path.substring(0, slash) : path);
                music.setTitle(c.getString(2));
                music.setArtist(c.getString(3));
                music.setAlbum(c.getString(4));
                music.setAlbumId(c.getLong(5));
                music.setDuration(duration);
                music.setSize(size);
                music.setDateModified(c.getLong(8) * 1000);
                music.setTrack(c.getInt(9));
                music.setYear(c.getInt(10));
                music.setDisplayName(c.getString(11));
                if (c.getColumnCount() > 13) {
                    music.setGenre(c.getString(13));
                    music.setAlbumArtist(c.getString(14));
                }
                musics.add(music);
            }
        }
        return musics;
    }
}
