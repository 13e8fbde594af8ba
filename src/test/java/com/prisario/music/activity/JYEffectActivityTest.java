/*
 * Opens the effect picker, which shows the stored effect type first among seven pages, then moves
 * to page 4 and presses the button twice. The first press stores effect 4 as enabled and changes
 * the label to not_use_effect. The second press disables effects and restores the use_effect
 * label.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import app.common.MusicPreferences;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.view.viewpager.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The visual effect picker: the button uses the effect of the page shown, or stops effects when
 * that effect is already in use.
 */
@RunWith(RobolectricTestRunner.class)
public class JYEffectActivityTest {

    @Test
    public void buttonUsesTheShownEffectOrStopsIt() {
        JYEffectActivity activity = Robolectric.buildActivity(JYEffectActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        TextView button = activity.findViewById(R.id.use_effect);
        // the stored effect is shown first
        assertEquals(MusicPreferences.getInstance().getEffectType(), pager.getCurrentItem());
        assertEquals(7, pager.getAdapter().getCount());

        pager.setCurrentItem(4);
        // Idling lets the page change reach the activity before the button reads which page is
        // shown.
        shadowOf(Looper.getMainLooper()).idle();
        button.performClick();
        // The stored type follows the page index, 4 here.
        assertEquals(4, MusicPreferences.getInstance().getEffectType());
        assertTrue(MusicPreferences.getInstance().isEffectEnable());
        assertEquals(activity.getString(R.string.not_use_effect), button.getText().toString());

        button.performClick();
        assertFalse(MusicPreferences.getInstance().isEffectEnable());
        assertEquals(activity.getString(R.string.use_effect), button.getText().toString());
    }
}
