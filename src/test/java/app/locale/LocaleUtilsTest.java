/*
 * Checks that LocaleUtils.wrapContext gives a context whose resources follow the system locale
 * while preference_use_english is off, and English while it is on. The test runs under the "de"
 * resource qualifier.
 */
package app.locale;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.common.MusicPreferences;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class LocaleUtilsTest {

    @Test
    public void screensAreBuiltInEnglishOnlyWhileTheSettingIsOn() {
        Context base = RuntimeEnvironment.getApplication();
        MusicPreferences.getInstance().putBoolean("preference_use_english", false);
        Locale system = Resources.getSystem().getConfiguration().getLocales().get(0);
        assertEquals(system, LocaleUtils.wrapContext(base).getResources().getConfiguration().getLocales().get(0));

        MusicPreferences.getInstance().putBoolean("preference_use_english", true);
        assertEquals(Locale.ENGLISH, LocaleUtils.getLocale());
        assertEquals(Locale.ENGLISH, LocaleUtils.wrapContext(base).getResources().getConfiguration().getLocales().get(0));
        // Turns the setting off again so that later tests that share the preferences singleton
        // start with it off.
        MusicPreferences.getInstance().putBoolean("preference_use_english", false);
    }
}
