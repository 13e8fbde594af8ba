package mediastore;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Registers the stand-in media store (stubs/mediastore) under the authority "media" for a folder of
 * audio files, and makes each file playable by Robolectric's MediaPlayer shadow (by path) with its
 * real duration. For tests and the JUnit "start" runner.
 */
public class MediaStoreSetup {

    public static MediaStoreProvider install(File folder) {
        MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        scan(provider, folder);
        return provider;
    }

    /**
     * Lists the folder again (after files were added or removed).
     */
    public static void scan(MediaStoreProvider provider, File folder) {
        provider.setFolder(folder, (path, durationMs) -> ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0)));
    }
}
