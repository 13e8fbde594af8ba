/*
 * Checks small helpers against Robolectric's clock and a temporary folder: the tap guard, the
 * argument cache, gravity axes, unique file names and time formatting.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;

import java.io.File;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void clickGuardDropsATapWithinHalfASecond() {
        // A tap a second in is allowed and one 300 ms later is dropped. One 300 ms after that, 600
        // ms after the last allowed tap, passes, so a dropped tap does not restart the window.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue(ClickGuard.canClick());
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        assertFalse(ClickGuard.canClick());
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        assertTrue(ClickGuard.canClick());
    }

    @Test
    public void argumentCacheGetWithRemoveHandsTheValueOverOnce() {
        ArgumentCache.put("key", "value");
        // With false the value stays, so the next get still finds it.
        assertEquals("value", ArgumentCache.get("key", false));
        assertEquals("value", ArgumentCache.get("key", true));
        assertNull(ArgumentCache.get("key", true));
    }

    @Test
    public void gravityComparesWholeAxes() {
        // LEFT's bits include CENTER_HORIZONTAL's, yet the answer is false, so the horizontal
        // gravity is compared whole rather than by shared bits.
        assertFalse(GravityUtils.hasGravity(Gravity.LEFT, Gravity.CENTER_HORIZONTAL));
        assertTrue(GravityUtils.hasGravity(Gravity.BOTTOM | Gravity.RIGHT, Gravity.RIGHT));
        assertTrue(GravityUtils.hasGravity(Gravity.BOTTOM | Gravity.RIGHT, Gravity.BOTTOM));
        assertFalse(GravityUtils.hasGravity(Gravity.CENTER, Gravity.BOTTOM));
        assertEquals(5, GravityUtils.addFlag(GravityUtils.removeFlag(2 | 4, 2), 4, 1));
    }

    @Test
    public void uniqueFilePathAddsSuffixThenNumbers() throws Exception {
        // The trailing slash lets file names be appended straight on.
        String dir = folder.getRoot().getAbsolutePath() + "/";
        assertEquals(dir + "song_cut.mp3", FileUtil.getUniqueFilePath(dir + "song.mp3", "_cut"));
        new File(dir + "song_cut.mp3").createNewFile();
        String path = FileUtil.getUniqueFilePath(dir + "song.mp3", "_cut");
        // Once the suffixed name exists, " (1)" goes before the extension.
        assertEquals(dir + "song_cut (1).mp3", path);
        assertEquals("song_cut (1)", FileUtil.getFileName(path));
        assertEquals(".mp3", FileUtil.getExtension(path, true));
        // A name with no dot gives an empty extension.
        assertEquals("", FileUtil.getExtension(dir + "noext", false));
    }

    @Test
    public void timeIsMinutesAndSecondsWithHoursWhenNeeded() {
        assertEquals("00:00", DateUtil.formatTime(0));
        // 185 999 ms is 185 whole seconds, shown as 03:05: the leftover 999 ms is dropped, not
        // rounded.
        assertEquals("03:05", DateUtil.formatTime(185_999));
        // 3 661 000 ms is 1 h 1 min 1 s; the builder's earlier "junk" does not show in the result.
        assertEquals("1:01:01", DateUtil.formatTime(3_661_000, new StringBuilder("junk")));
    }
}
