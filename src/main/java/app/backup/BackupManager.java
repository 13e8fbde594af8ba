/*
 * Each playlist is written as an object with its id, name and a "musics" array of song paths, all
 * inside one "playlists" array. A restore reads the same shape back. Songs are matched by file
 * path rather than by id, so each path is looked up again in the current library. The busy flag is
 * raised for the length of either call and cleared in finally, including on failure, so isBusy
 * reports whether one of them is running.
 */
package app.backup;

import android.content.Context;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.MusicManager;
import app.util.FileUtil;
import app.util.IoUtils;
import app.util.LogUtil;

/**
 * Backs up the playlists and the favourites, one file per backup in the app's Backup folder: each
 * list's name and the paths of its songs in order. Restoring adds the songs still in the library to
 * the playlist of that name (made when missing) or to the favourites. Both block on storage.
 */
public class BackupManager {
    /**
     * Static and volatile so a read from another thread sees the latest value; it is only a flag
     * and does not stop two calls from overlapping.
     */
    private static volatile boolean busy;

    private static File getBackupDir() {
        return new File(FileUtil.getAppDir() + "Backup");
    }

    public static boolean isBusy() {
        return busy;
    }

    /**
     * The backup files, newest first.
     */
    public static List<File> listBackupFiles() {
        // listFiles gives null when the folder is missing or can't be read; that case becomes an
        // empty list.
        File[] files = getBackupDir().listFiles((dir, name) -> name.endsWith(".json"));
        List<File> list = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        // The b-then-a order sorts by modification time descending, so the most recent backup
        // comes first.
        list.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return list;
    }

    public static boolean backup(Context context) {
        busy = true;
        OutputStream out = null;
        try {
            JSONArray playlists = new JSONArray();
            // Each playlist becomes one {id, name, musics} object; the id is kept so a restore can
            // tell the favourites (id 1) from named playlists.
            for (MusicSet set : MusicManager.getInstance().getPlaylists(true)) {
                JSONArray paths = new JSONArray();
                for (Music music : MusicManager.getInstance().getMusicList(set)) {
                    paths.put(music.getPath());
                }
                playlists.put(new JSONObject().put("id", set.getId()).put("name", set.getName()).put("musics", paths));
            }
            File dir = getBackupDir();
            // The result of mkdirs is not checked; if the folder still doesn't exist, the stream
            // below throws and the method returns false.
            dir.mkdirs();
            // The millisecond timestamp in the name gives each backup its own file, ending in
            // .json so listBackupFiles finds it.
            out = new FileOutputStream(new File(dir, "playlist_" + System.currentTimeMillis() + ".json"));
            out.write(new JSONObject().put("playlists", playlists).toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            LogUtil.error("BackupManager", e);
            return false;
        } finally {
            IoUtils.closeQuietly(out);
            busy = false;
        }
    }

    public static boolean restoreBackup(Context context, File file) {
        busy = true;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            String text = IoUtils.readText(in);
            if (text == null) {
                return false;
            }
            MusicManager manager = MusicManager.getInstance();
            JSONArray playlists = new JSONObject(text).getJSONArray("playlists");
            for (int i = 0; i < playlists.length(); i++) {
                JSONObject playlist = playlists.getJSONObject(i);
                List<Music> musics = new ArrayList<>();
                JSONArray paths = playlist.getJSONArray("musics");
                for (int j = 0; j < paths.length(); j++) {
                    // A path no longer in the library gives -1 and the song is dropped; for
                    // example, three paths with one missing restore two songs.
                    int id = manager.getMusicIdByPath(paths.getString(j));
                    if (id != -1) {
                        musics.add(new Music(id));
                    }
                }
                // The set is found or created even when none of its songs are left, so an empty
                // playlist still comes back by name.
                MusicSet set = playlist.getInt("id") == 1 ? new MusicSet(1) : findOrCreate(manager, playlist.getString("name"));
                if (!musics.isEmpty()) {
                    manager.addMusicsToSet(musics, set);
                }
            }
            return true;
        } catch (Exception e) {
            LogUtil.error("BackupManager", e);
            return false;
        } finally {
            IoUtils.closeQuietly(in);
            busy = false;
        }
    }

    /**
     * Names must match exactly, including case, and the first playlist with that name wins; with
     * no match a new one is created.
     */
    private static MusicSet findOrCreate(MusicManager manager, String name) {
        for (MusicSet set : manager.getPlaylists(false)) {
            if (set.getName().equals(name)) {
                return set;
            }
        }
        return manager.createSet(name);
    }
}
