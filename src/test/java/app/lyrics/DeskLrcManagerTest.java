/*
 * Drives the DeskLrcManager singleton through showing, locking, unlocking and hiding the
 * desktop-lyrics window. After each step it checks the saved preference and the views held by
 * Robolectric's window manager. windows() reads that list from the shadow of the application's
 * WindowManager, so its size follows the added and removed windows.
 */
package app.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.common.MusicPreferences;

/**
 * Desktop lyrics: a window over other apps while on and the app is in the foreground; locking it
 * lets touches through, and both choices are saved.
 */
@RunWith(RobolectricTestRunner.class)
public class DeskLrcManagerTest {

    private static List<View> windows() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    @Test
    public void desktopLyricsShowInAWindowThatLockingMakesUntouchable() {
        DeskLrcManager manager = DeskLrcManager.getInstance();
        // Foreground is set before enabling, since the window is expected only while the app is in
        // the foreground and the lyrics are on.
        manager.setForeground(true);
        manager.setDeskLrcEnabled(true);
        assertTrue(MusicPreferences.getInstance().isShowDesktopLyrics());
        assertEquals(1, windows().size());
        View window = windows().get(0);

        manager.setDeskLrcLocked(true);
        assertTrue(MusicPreferences.getInstance().isDeskLrcLock());
        // The flags are read from the window added earlier, so locking has to change that same
        // window's layout params.
        int flags = ((WindowManager.LayoutParams) window.getLayoutParams()).flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        // Toggling from the locked state clears FLAG_NOT_TOUCHABLE again.
        manager.toggleLock();
        flags = ((WindowManager.LayoutParams) window.getLayoutParams()).flags;
        assertFalse((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);

        manager.setDeskLrcEnabled(false);
        assertEquals(0, windows().size());
        assertFalse(MusicPreferences.getInstance().isShowDesktopLyrics());
    }
}
