/*
 * Checks where ToastUtils.show runs: from a worker thread the toast waits for the main looper,
 * while on the main thread it appears at once.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilsTest {

    @Test
    public void toastFromWorkerThreadIsPostedToMainThread() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Thread worker = new Thread(() -> ToastUtils.show(app, "saved"));
        worker.start();
        worker.join();
        // The worker has finished, yet no toast exists: show only posted it to the main looper,
        // which Robolectric runs only when told.
        assertNull(ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toastOnMainThreadShowsAtOnce() {
        ToastUtils.show(RuntimeEnvironment.getApplication(), "now");
        // No idle call is needed here.
        assertEquals("now", ShadowToast.getTextOfLatestToast());
    }
}
