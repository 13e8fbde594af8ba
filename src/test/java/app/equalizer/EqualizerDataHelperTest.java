/*
 * Exercises EqualizerDataHelper and the effect lists in MusicManager on Robolectric. The helper is
 * a static singleton, so setUp and restart clear its instance field and set its initialized flag
 * false through reflection. The next getInstance then loads the saved state, which is how a test
 * checks what survives a restart. Saves run on a delay on the main looper and write through
 * BackgroundExecutor, so settleSave must run between a change and restart. The tests cover presets
 * and their ids, groups built by EffectGroupFactory, reset through initDefaultGroup, and how the
 * effects switch follows the single effects.
 */
package app.equalizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.data.BackgroundExecutor;
import app.data.MusicManager;

import com.prisario.music.entity.EqualizerEffect;
import com.prisario.music.entity.TempoEffect;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The effect settings as EqualizerDataHelper keeps them: presets, the custom group, switching the
 * built-in groups, reset, and effects turning themselves on and off.
 */
@RunWith(RobolectricTestRunner.class)
public class EqualizerDataHelperTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        restart();
    }

    /**
     * Forgets the helper, as a new process would: the next getInstance() loads the saved state.
     */
    private static void restart() throws Exception {
        Field instance = EqualizerDataHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field initialized = EqualizerDataHelper.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(null)).set(false);
    }

    /**
     * Lets the delayed save run and waits for its write.
     */
    private static void settleSave() throws Exception {
        // Advancing the main looper clock by 1100 ms lets the delayed save fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The latch task is queued after the save's write. Waiting up to 5 seconds for it fails
        // the test if the executor never gets to it.
        CountDownLatch latch = new CountDownLatch(1);
        BackgroundExecutor.execute(latch::countDown);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void movedBandBecomesUserDefinedAndIsKeptAfterRestart() throws Exception {
        EqualizerDataHelper helper = EqualizerDataHelper.getInstance();
        // getEffect(3) is the preset whose display name reads Bass boost.
        helper.applyEqualizerEffect(MusicManager.getInstance().getEffect(3));
        assertEquals("Bass boost", helper.getEqualizerEffect().getDisplayName(context));

        // Moving one band turns the effect into preset id 1, shown as User defined, and puts the
        // helper in group 1 with effects on.
        helper.setBandGain(context, 4, 6f);

        EqualizerEffect effect = helper.getEqualizerEffect();
        assertEquals(1, effect.getPresetId());
        assertEquals("User defined", effect.getDisplayName(context));
        assertEquals(6f, effect.getBandGain(4), 0f);
        // the bass boost curve stays under the moved band
        assertEquals(8f, effect.getBandGain(0), 0f);
        assertEquals(1, helper.getCurrentGroup().getGroupId());
        assertTrue(helper.isEffectsOn());

        // The save must settle before restart, or the reload would read the state from before the
        // band moved.
        settleSave();
        restart();
        EqualizerEffect restored = EqualizerDataHelper.getInstance().getEqualizerEffect();
        assertEquals(1, restored.getPresetId());
        assertEquals(6f, restored.getBandGain(4), 0f);
        assertEquals(8f, restored.getBandGain(0), 0f);
    }

    @Test
    public void builtInPresetsAreStoredAndSavedPresetsGetNewIds() {
        MusicManager manager = MusicManager.getInstance();
        List<EqualizerEffect> effects = manager.getEqualizerEffects();
        // There are 13 built-in presets: User defined at index 0, and Flat under id 7 with all ten
        // gains 0.
        assertEquals(13, effects.size());
        assertEquals("User defined", effects.get(0).getPresetName());
        assertEquals("Flat", manager.getEffect(7).getPresetName());
        assertArrayEquals(new float[10], manager.getEffect(7).getBandGains(), 0f);

        EqualizerEffect mine = new EqualizerEffect();
        mine.setPresetName("Mine");
        mine.setBandGain(0, 3f);
        // addEffect gives the new preset the next id, 14, after the 13 built-in ones.
        manager.addEffect(mine);
        assertEquals(14, mine.getPresetId());
        assertTrue(manager.isEffectNameExist("Mine"));

        mine.setPresetName("Renamed");
        manager.updateEffect(mine);
        assertEquals("Renamed", manager.getEffect(14).getPresetName());
        assertEquals(3f, manager.getEffect(14).getBandGain(0), 0f);

        // Removing the preset frees id 14 and brings the list back to 13.
        manager.removeEffect(mine);
        assertNull(manager.getEffect(14));
        assertEquals(13, manager.getEqualizerEffects().size());

        List<TempoEffect> tempos = manager.getTempoEffects();
        assertEquals(13, tempos.size());
        assertEquals("Low tone", manager.getTempo(5).getName());
        // Tempo presets follow the same rule: 13 are built in, and the added one gets id 14 even
        // though it was constructed with 1.
        TempoEffect tempo = new TempoEffect(1, "Slower", 0.3f, 0.5f);
        manager.addTempo(tempo);
        assertEquals(14, tempo.getId());
    }

    @Test
    public void switchingGroupsChangesTheValues() {
        EqualizerDataHelper helper = EqualizerDataHelper.getInstance();
        // Group -2 turns equalizer and stereo on with width 0.15 and leaves tempo off.
        helper.switchGroup(EffectGroupFactory.createGroupForType(context, -2), true);
        helper.selectActiveGroup(true, true);
        assertEquals(-2, helper.getCurrentGroup().getGroupId());
        assertTrue(helper.isEqualizerEnabled());
        assertTrue(helper.isStereoEnabled());
        assertEquals(0.15f, helper.getStereoWidth(), 0f);
        assertFalse(helper.isTempoEnabled());

        // Group -5 turns equalizer and stereo off and tempo on, with tempo preset 9 and pitch
        // 0.625.
        helper.switchGroup(EffectGroupFactory.createGroupForType(context, -5), true);
        assertEquals(-5, helper.getCurrentGroup().getGroupId());
        assertFalse(helper.isEqualizerEnabled());
        assertFalse(helper.isStereoEnabled());
        assertTrue(helper.isTempoEnabled());
        assertEquals(9, helper.getTempoEffect().getId());
        assertEquals(0.625f, helper.getTempoEffect().getPitch(), 0f);

        // the choice is kept for the next start
        helper.switchGroup(EffectGroupFactory.createGroupForType(context, -3), true);
        // The choice is stored under key_effect_group in EqualizerPreferences.
        assertEquals(-3, new EqualizerPreferences().getInt("key_effect_group", 0));
    }

    @Test
    public void resetRestoresTheDefaults() {
        EqualizerDataHelper helper = EqualizerDataHelper.getInstance();
        // Band, balance, phaser and tempo are all changed first, so initDefaultGroup has each one
        // to undo.
        helper.setBandGain(context, 2, -9f);
        helper.setBalance(0.9f);
        helper.setPhaserIndex(3);
        helper.setTempo(context, 0.8f, 0.2f);

        helper.initDefaultGroup(context);

        // The defaults are preset 7 with zero gains, balance, tempo and pitch at 0.5, phaser index
        // -1 and group 1.
        assertEquals(7, helper.getEqualizerEffect().getPresetId());
        assertArrayEquals(new float[10], helper.getEqualizerEffect().getBandGains(), 0f);
        assertEquals(0.5f, helper.getBalance(), 0f);
        assertEquals(-1, helper.getPhaserIndex());
        assertEquals(0.5f, helper.getTempoEffect().getTempo(), 0f);
        assertEquals(0.5f, helper.getTempoEffect().getPitch(), 0f);
        assertEquals(1, helper.getCurrentGroup().getGroupId());
    }

    @Test
    public void turningTheLastEffectOffTurnsEffectsOff() {
        EqualizerDataHelper helper = EqualizerDataHelper.getInstance();
        helper.setEqualizerEnabled(true);
        helper.setReverbIndex(2);
        assertTrue(helper.isEffectsOn());

        // Reverb at index 2 keeps effects on after the equalizer is off; setting reverb to -1
        // turns off the last effect, which switches effects off.
        helper.setEqualizerEnabled(false);
        assertTrue(helper.isEffectsOn());
        helper.setReverbIndex(-1);
        assertFalse(helper.isEffectsOn());
        // values stay while effects are off
        assertEquals(0.5f, helper.getBalance(), 0f);
    }
}
