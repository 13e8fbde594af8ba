package clip;

import android.media.MediaScannerConnection;
import android.os.ParcelFileDescriptor;

import app.util.AppHolder;

import com.prisario.music.entity.Music;

import java.io.File;
import java.io.IOException;

/**
 * Writes the clip as a plain file at the clip song's path (before Android 11), then has the media
 * scanner add it to the system's media store.
 */
public class FileClipWriter implements ClipWriter {
    private final Music clip;

    public FileClipWriter(Music clip) {
        this.clip = clip;
    }

    @Override
    public ParcelFileDescriptor open() throws IOException {
        File file = new File(clip.getPath());
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE
                | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
    }

    @Override
    public boolean close(boolean written) {
        if (!written) {
            new File(clip.getPath()).delete();
            return false;
        }
        MediaScannerConnection.scanFile(AppHolder.getInstance().getContext(), new String[]{clip.getPath()}, null, null);
        return true;
    }
}
