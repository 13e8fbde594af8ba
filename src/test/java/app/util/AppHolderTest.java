/*
 * Checks that AppHolder reports Robolectric's running application without being given one, and
 * that its initialized flag starts false under each fresh application.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppHolderTest {

    @Test
    public void findsTheRunningApplicationWithoutBeingGivenOne() {
        // Both getters must return that very instance, not a copy or a wrapper.
        assertSame(RuntimeEnvironment.getApplication(), AppHolder.getInstance().getContext());
        assertSame(RuntimeEnvironment.getApplication(), AppHolder.getInstance().getApplication());
    }

    @Test
    public void initializedFlagBelongsToTheCurrentApplication() {
        // Robolectric starts each test with a new application, so a flag set in the other test
        // must not show here.
        assertFalse(AppHolder.getInstance().isInitialized());
        AppHolder.getInstance().setInitialized(true);
        assertTrue(AppHolder.getInstance().isInitialized());
    }
}
