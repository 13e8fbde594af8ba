package app.lyric;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import app.data.BackgroundExecutor;
import app.data.MusicManager;
import app.lrc.LyricLines;
import app.musicutil.AudioController;
import app.thread.ThreadPools;
import app.util.FileUtil;
import app.util.IoUtils;
import app.util.LogUtil;
import app.util.MainHandler;

import lyric.source.FileLyricResource;

import lyrics.LrcParser;

/**
 * Finds and reads a song's lyrics. The song's saved lyric path wins when that file exists;
 * otherwise a .lrc file with the song's name in the song's folder is used. A saved path starting
 * with "NONE" counts as no path.
 */
public class LyricUtil {

    /**
     * The song each view is loading, so a late result for an earlier song is dropped.
     */
    private static final Map<LyricView, Music> loading = new WeakHashMap<>();

    public static void loadLyric(LyricView view, Music music) {
        loadLyric(view, music, null);
    }

    /**
     * Shows the loading state, reads the lyrics in the background, then shows them with the song's
     * offset and reports the result code to the listener. Call on the main thread.
     */
    public static void loadLyric(LyricView view, Music music, LyricStatus.StatusListener listener) {
        loading.put(view, music);
        view.setLyricLines(new LyricLines(LyricStatus.LOADING, null));
        view.setTimeOffset(music.getLyricOffset());
        ThreadPools.getIoExecutor().execute(() -> {
            LyricLines lines = readLyric(music);
            MainHandler.getInstance().post(() -> {
                if (loading.get(view) != music) {
                    return;
                }
                loading.remove(view);
                view.setLyricLines(lines);
                if (listener != null) {
                    listener.onStatusChanged(lines.getMode());
                }
            });
        });
    }

    public static LyricLines readLyric(Music music) {
        String path = findLyricPath(music);
        if (path == null) {
            return new LyricLines(LyricStatus.NOT_FOUND, null);
        }
        return new LyricLines(new LrcParser().parse(new FileLyricResource(path)));
    }

    /**
     * The lyric file to read for the song, or null when it has none.
     */
    public static String findLyricPath(Music music) {
        String lyricPath = music.getLyricPath();
        if (lyricPath != null && !lyricPath.startsWith("NONE") && FileUtil.exists(lyricPath)) {
            return lyricPath;
        }
        String path = music.getPath();
        if (path == null) {
            return null;
        }
        File beside = new File(FileUtil.parentPath(path), FileUtil.getFileName(path) + ".lrc");
        return beside.isFile() ? beside.getAbsolutePath() : null;
    }

    /**
     * The folder of the lyrics saved in the app: typed in or found online.
     */
    public static File getLyricDir() {
        return new File(FileUtil.getAppDir(), "lyrics");
    }

    /**
     * Writes the text as the song's lyric file in the app's lyric folder, named after the song's
     * file, and makes it the song's lyrics. The path, or null when it could not be written.
     */
    public static String saveLyric(Music music, String text) {
        File dir = getLyricDir();
        File file = new File(dir, FileUtil.getFileName(music.getPath()) + ".lrc");
        OutputStream out = null;
        try {
            dir.mkdirs();
            out = new FileOutputStream(file);
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtil.error("LyricUtil", e);
            return null;
        } finally {
            IoUtils.closeQuietly(out);
        }
        setLyricPath(music, file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /**
     * Saves the lyric file chosen for the song (null to go back to the file beside it), in the
     * song given, the library and the play queue; the lyric views of the playing song reload.
     */
    public static void setLyricPath(Music music, String path) {
        music.setLyricPath(path);
        int id = music.getId();
        BackgroundExecutor.execute(() -> MusicManager.getInstance().updateLyricPath(id, path));
        AudioController.getInstance().updateMusicWithCallback((m, i) -> {
            if (m.getId() != id) {
                return false;
            }
            m.setLyricPath(path);
            return true;
        }, null);
    }

    /**
     * A lyric file moved (newPath) or was deleted (newPath null): the songs that used it follow,
     * then done runs on the main thread.
     */
    public static void notifyLyricChanged(String oldPath, String newPath, Runnable done) {
        BackgroundExecutor.execute(() -> {
            List<Music> musics = MusicManager.getInstance().getMusicList(-16);
            for (Music music : musics) {
                if (oldPath.equals(music.getLyricPath())) {
                    MusicManager.getInstance().updateLyricPath(music.getId(), newPath);
                }
            }
            MainHandler.getInstance().post(() -> {
                AudioController.getInstance().updateMusicWithCallback((m, i) -> {
                    if (!oldPath.equals(m.getLyricPath())) {
                        return false;
                    }
                    m.setLyricPath(newPath);
                    return true;
                }, null);
                done.run();
            });
        });
    }
}
