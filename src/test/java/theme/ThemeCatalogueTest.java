/*
 * ThemeManager.loadThemes can hand its callback a catalogue more than once: first the one bundled
 * in the assets, then the server's, when the server's version file counts as newer. startServer
 * writes a version file, a catalogue and one picture into a temporary folder. It serves that
 * folder through ThemeServer and points the app's config server setting at it. load polls the main
 * looper until the expected number of deliveries arrive, and tearDown stops any server left
 * running.
 */
package theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.model.theme.PictureColorTheme;
import com.prisario.music.model.theme.config.ThemeGroup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.common.MusicPreferences;
import app.constant.ThemeManager;
import download.ThemeDownloader;
import request.RequestManager;
import themeserver.ThemeServer;

/**
 * The theme catalogue: the copy in the assets first, then, when the server's version file is
 * newer, the server's catalogue; with the server down only the assets' one. Pictures named by the
 * server's catalogue download from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeCatalogueTest {

    /**
     * Holds the served skins folder for one test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ThemeServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private void startServer() throws Exception {
        File skins = folder.newFolder("skins");
        // The tests show that this version file counts as newer than the bundled one, so a second
        // catalogue follows.
        write(new File(skins, "theme_config_version.json"), "{\"code\": \"200\", \"interval\": \"48\", \"minAppVersion\": \"0\"}");
        // Two groups: Colors with one gradient and Animal with one picture, whose values are
        // checked after loading.
        write(new File(skins, "theme_config.xml"), "<themes>"
                + "<group name=\"Colors\" id=\"1\"><gradient topColor=\"#FF111111\" bottomColor=\"#FF222222\" themeColor=\"#FFFED800\"/></group>"
                + "<group name=\"Animal\" id=\"5\"><picture name=\"forest.webp\" themeColor=\"#FF00FF00\"/></group>"
                + "</themes>");
        // These four bytes are what the download test expects to find in the local file.
        Files.write(new File(skins, "forest.webp").toPath(), new byte[]{1, 2, 3, 4});
        server = new ThemeServer(skins, 0);
        // The app fetches the catalogue from whatever this setting names, so it must be set before
        // load.
        MusicPreferences.getInstance().putString(RequestManager.KEY_CONFIG_SERVER, server.url());
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Each catalogue delivered, waiting for the count given (or two seconds more than needed).
     */
    private static List<List<ThemeGroup>> load(int count) throws Exception {
        List<List<ThemeGroup>> loaded = new ArrayList<>();
        ThemeManager.getInstance().loadThemes(RuntimeEnvironment.getApplication(), true, result -> {
            // Every delivery must carry state 1; an assertion failing inside the callback throws
            // on the thread that runs it.
            assertEquals(1, result.getState());
            loaded.add(result.getData());
        });
        // At most 200 rounds of 20 ms, about four seconds, ending early once count deliveries
        // arrived; a test expecting fewer than count waits the full time.
        for (int i = 0; i < 200 && loaded.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return loaded;
    }

    private static List<String> names(List<ThemeGroup> groups) {
        List<String> names = new ArrayList<>();
        for (ThemeGroup group : groups) {
            // Display names are resolved with the application context, so they are the shown
            // labels, not ids.
            names.add(group.getDisplayName(RuntimeEnvironment.getApplication()));
        }
        return names;
    }

    @Test
    public void theServersNewerCatalogueFollowsTheBundledOne() throws Exception {
        startServer();
        List<List<ThemeGroup>> loaded = load(2);

        assertEquals(2, loaded.size());
        // First delivery, from the assets: Nature is the bundled fourth group; the server's
        // catalogue replaces it with Animal.
        assertEquals(List.of("Custom", "Colors", "All", "Nature"), names(loaded.get(0)));
        assertEquals(List.of("Custom", "Colors", "All", "Animal"), names(loaded.get(1)));
        // Index 3 is Animal; its picture theme is a network type whose path is the full address of
        // the file and whose theme colour comes from the XML.
        DefaultColorTheme picture = loaded.get(1).get(3).getThemes().get(0);
        assertEquals("https://cdn.example/skins/forest.webp", picture.getPicturePath());
        assertEquals(PictureColorTheme.TYPE_NETWORK, picture.getType());
        assertEquals(0xFF00FF00, picture.getThemeColor());
        // The Colors group takes its first start colour from the gradient's topColor.
        assertEquals(0xFF111111, loaded.get(1).get(1).getThemes().get(0).getStartColor());
    }

    @Test
    public void aCatalogueThatFailedToDownloadIsFetchedNextTime() throws Exception {
        startServer();
        File config = new File(folder.getRoot(), "skins/theme_config.xml");
        File aside = new File(folder.getRoot(), "theme_config.xml");
        // With the catalogue moved away, the server cannot supply it and only the bundled
        // catalogue arrives.
        assertTrue(config.renameTo(aside));
        assertEquals(1, load(2).size());

        // Once the file is back, the next load must try again and deliver the server's catalogue
        // as well.
        assertTrue(aside.renameTo(config));
        List<List<ThemeGroup>> loaded = load(2);
        assertEquals(2, loaded.size());
        assertEquals(List.of("Custom", "Colors", "All", "Animal"), names(loaded.get(1)));
    }

    @Test
    public void withTheServerDownTheBundledCatalogueIsUsed() throws Exception {
        // Nothing listens on this port once the server is stopped.
        startServer();
        server.stop();
        // Nulling the field stops tearDown from stopping the server a second time.
        server = null;
        List<List<ThemeGroup>> loaded = load(2);

        assertEquals(1, loaded.size());
        List<ThemeGroup> groups = loaded.get(0);
        assertEquals(List.of("Custom", "Colors", "All", "Nature"), names(groups));
        // The bundled Colors group holds 10 themes and is pinned, and Nature's first picture is an
        // asset path.
        assertEquals(10, groups.get(1).getThemes().size());
        assertTrue(groups.get(1).getPinned());
        assertEquals("skin/default_skin.webp", groups.get(3).getThemes().get(0).getPicturePath());
    }

    @Test
    public void aNetworkThemesPictureDownloadsFromTheServer() throws Exception {
        startServer();
        String url = "https://cdn.example/skins/forest.webp";
        // Status 0 before the download; after it finishes, code 0 is reported and the status reads
        // 3.
        assertEquals(0, ThemeDownloader.getStatus(url));
        List<Integer> finished = new ArrayList<>();
        ThemeDownloader.download(url, new download.DownloadListener() {
            @Override
            public void onDownloadStart(String u) {
            }

            @Override
            public void onDownloadProgress(String u, long complete, long count) {
            }

            @Override
            public void onDownloadFinish(String u, int code) {
                finished.add(code);
            }
        });
        // Same polling as load: up to about four seconds for the finish callback.
        for (int i = 0; i < 200 && finished.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of(0), finished);
        assertEquals(3, ThemeDownloader.getStatus(url));
        // The saved file must hold exactly the bytes the server served.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(new File(ThemeDownloader.getLocalPath(url)).toPath()));
    }
}
