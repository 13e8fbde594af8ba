package app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtil {

    /**
     * The app's own storage folder, ending in a separator: the external files folder, or the
     * internal one when no external storage is mounted.
     */
    public static String getAppDir() {
        Context context = AppHolder.getInstance().getContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean delete(File file) {
        return file != null && file.exists() && file.delete();
    }

    /**
     * The extension after the last dot of the file name, with the dot when withDot; "" when there
     * is none.
     */
    public static String getExtension(String path, boolean withDot) {
        if (path == null) return "";
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot <= slash + 1) return "";
        return path.substring(withDot ? dot : dot + 1);
    }

    /**
     * The last segment of the path without its extension, e.g. "b" for "/a/b.mp3".
     */
    public static String getFileName(String path) {
        if (path == null) return "";
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static String parentPath(String path) {
        return path == null ? null : new File(path).getParent();
    }

    /**
     * The name of the folder that holds the path, "" at the root.
     */
    public static String getParentName(String path) {
        File parent = path == null ? null : new File(path).getParentFile();
        return parent == null ? "" : parent.getName();
    }

    /**
     * 0 for a folder on the device's shared storage, 1 for any other volume (SD card, USB).
     */
    public static int getFolderType(String path) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        return path != null && path.startsWith(root) ? 0 : 1;
    }

    /**
     * A path that does not exist yet: the suffix goes between name and extension, and " (n)" is
     * added after it while that file exists.
     */
    public static String getUniqueFilePath(String path, String suffix) {
        String extension = getExtension(path, true);
        String base = path.substring(0, path.length() - extension.length()) + suffix;
        String candidate = base + extension;
        for (int i = 1; new File(candidate).exists(); i++) {
            candidate = base + " (" + i + ")" + extension;
        }
        return candidate;
    }
}
