/*
 * Opens the tempo dialog over the equalizer activity and moves its tempo bar, then checks the
 * effect helper, a listener registered with EffectDefaults and the dialog's label. setUp clears
 * the helper's static instance and initialized flag through reflection, so the next getInstance
 * builds a fresh helper. The listener is added after the activity is set up and removed at the end
 * of the test.
 */
package app.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.equalizer.EqualizerDataHelper;
import app.equalizer.core.EffectDefaults;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.view.SeekBar;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Tempo and pitch from the play screen: moving a bar switches tempo on and tells the play
 * screen's tempo button; reset brings back 1.0x.
 */
@RunWith(RobolectricTestRunner.class)
public class TempoDialogTest {

    /**
     * A one-element array lets the lambda store the last state it was told.
     */
    private final boolean[] tempoState = new boolean[1];
    /**
     * Treats tempo as on only when effects are enabled and tempo or pitch differs from 0.5, the
     * value reset returns to.
     */
    private final EffectDefaults.EffectListener listener = (enabled, tempo, pitch) ->
            tempoState[0] = enabled && (tempo != 0.5f || pitch != 0.5f);

    @Before
    public void setUp() throws Exception {
        Field instance = EqualizerDataHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field initialized = EqualizerDataHelper.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(null)).set(false);
    }

    @Test
    public void movingTempoSwitchesItOnAndResetBringsBackNormalSpeed() {
        ActivityEqualizer activity = Robolectric.buildActivity(ActivityEqualizer.class).setup().get();
        EffectDefaults.addListener(listener);
        TempoDialog dialog = new TempoDialog();
        dialog.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();

        SeekBar tempo = dialog.getDialog().findViewById(R.id.tempo_seek);
        tempo.setProgress(75);
        // The listener is called by hand with fromUser true, as a drag would report it.
        shadowOf(tempo).getOnSeekBarChangeListener().onProgressChanged(tempo, 75, true);
        EqualizerDataHelper helper = EqualizerDataHelper.getInstance();
        // Progress 75 maps to tempo 0.75, and the label shows 1.5x.
        assertEquals(0.75f, helper.getTempoEffect().getTempo(), 0f);
        assertTrue(helper.isTempoEnabled());
        assertTrue(helper.isEffectsOn());
        assertTrue(tempoState[0]);
        assertEquals("1.5x", ((android.widget.TextView) dialog.getDialog().findViewById(R.id.tempo_text)).getText().toString());

        // Reset puts tempo back to 0.5 and the bar back to 50, and the listener then reports tempo
        // off.
        dialog.getDialog().findViewById(R.id.tempo_reset).performClick();
        assertEquals(0.5f, helper.getTempoEffect().getTempo(), 0f);
        assertEquals(50, tempo.getProgress());
        assertFalse(tempoState[0]);
        EffectDefaults.removeListener(listener);
    }
}
