/*
 * Robolectric tests drive the equalizer and effect group screens through clicks, popups and
 * dialogs, then check both the views and the stored data in MusicManager and EqualizerDataHelper.
 * setUp resets the helper's static state by reflection so each test starts from a fresh helper.
 * settle waits for work queued on BackgroundExecutor and then drains the main looper. The
 * remaining helpers find views by text or type inside the latest dialog or popup, or lay out the
 * group list so a row's views exist. The tests chain these helpers: open a popup or menu, pick a
 * row, type a name, settle, assert.
 */
package app.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.data.BackgroundExecutor;
import app.data.MusicManager;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.entity.EffectGroup;
import com.prisario.music.entity.EqualizerEffect;
import com.prisario.music.view.SeekBar;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The equalizer and effect group screens as the user works them: bands, presets (save, rename,
 * delete), the built-in groups, saving and deleting a group, and reset.
 */
@RunWith(RobolectricTestRunner.class)
public class EqualizerScreensTest {

    @Before
    public void setUp() throws Exception {
        // Clears the static instance field and sets the initialized flag back to false, so bands,
        // presets and groups set by one test are not seen by the next.
        Field instance = EqualizerDataHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field initialized = EqualizerDataHelper.class.getDeclaredField("initialized");
        // The flag is an AtomicBoolean held in a static field, so it is reset in place rather than
        // replaced.
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(null)).set(false);
    }

    /**
     * Lets background loads finish and the main thread run what they posted.
     */
    private static void settle() throws Exception {
        // Each round queues a latch countdown on BackgroundExecutor, fails the test if it has not
        // run within five seconds, then idles the main looper so posted callbacks run. The second
        // round catches work those callbacks queued in turn.
        for (int i = 0; i < 2; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            BackgroundExecutor.execute(latch::countDown);
            assertTrue(latch.await(5, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Band rows sit at the even children of the group, one every two children, so band 2 is child
     * 4.
     */
    private static SeekBar band(ActivityEqualizer activity, int band) {
        ViewGroup group = activity.findViewById(R.id.equalizer_seek_group);
        return group.getChildAt(band * 2).findViewById(R.id.equalizer_item_seek);
    }

    private static String presetText(ActivityEqualizer activity) {
        return ((TextView) activity.findViewById(R.id.equalizer_text)).getText().toString();
    }

    /**
     * The view showing text, searched from root.
     */
    private static View findText(View root, String text) {
        // contentEquals compares the shown CharSequence with the string. The search is depth-first
        // in child order and returns the first match, or null when no view in the tree shows the
        // text.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Same depth-first search as findText, matching by class. The root itself counts, and
     * subclasses of type match too.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The latest dialog's views, once it has been drawn.
     */
    private static View dialogView() {
        // Idling first lets a dialog requested by the last click be shown. Its decor view is then
        // the root that find and findText search.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Types the name into the open name dialog and confirms it.
     */
    private static void enterName(String name) throws Exception {
        View view = dialogView();
        // Takes the first EditText in the dialog. The OK button is matched by its exact text.
        // settle afterwards lets background saves started by OK finish before the caller reads
        // stored data.
        EditText field = find(view, EditText.class);
        field.setText(name);
        findText(view, "OK").performClick();
        settle();
    }

    private static void chooseFromList(int position) {
        ListView list = find(dialogView(), ListView.class);
        // The row view is built fresh from the adapter, and position is passed as the id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Long-presses the preset of id presetId in the preset popup.
     */
    private static void longPressPreset(ActivityEqualizer activity, int presetId) throws Exception {
        // Tapping the preset label's parent opens the preset popup. settle lets its list load.
        activity.findViewById(R.id.equalizer_text_parent).performClick();
        settle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.popup_content);
        // row 0 shows preset 2: the user-defined preset is not listed
        int position = list.getAdapter().getCount() - 1;
        // Walks up from the last row. getItem(position + 1) reads the preset shown in row
        // position, so the adapter's items run one ahead of its rows. For presetId 14, the last
        // saved preset, the first check already matches at the last row. No lower bound is
        // checked, so the id must be listed.
        while (((EqualizerEffect) list.getAdapter().getItem(position + 1)).getPresetId() != presetId) {
            position--;
        }
        list.getAdapter().getView(position, null, list).performLongClick();
    }

    @Test
    public void movedBandStaysWhenTheScreenIsOpenedAgain() {
        ActivityController<ActivityEqualizer> first = Robolectric.buildActivity(ActivityEqualizer.class).setup();
        SeekBar seekBar = band(first.get(), 2);
        seekBar.setProgress(25);
        // The listener is called directly with fromUser true, as a drag would; that is what
        // switches the label to "User defined".
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 25, true);
        assertEquals("User defined", presetText(first.get()));
        // Destroying the first screen before building a new one means the values read below come
        // from what was stored, not from the old views.
        first.pause().stop().destroy();

        ActivityEqualizer again = Robolectric.buildActivity(ActivityEqualizer.class).setup().get();
        assertEquals(25, band(again, 2).getProgress());
        // Band 3 was not touched and shows 15, the position the reset test expects for a flat
        // band.
        assertEquals(15, band(again, 3).getProgress());
        assertEquals("User defined", presetText(again));
    }

    @Test
    public void thePageHoldsStillWhileATempoOrVolumeBarIsDraggedAndScrollsAgainAfter() {
        ActivityEqualizer activity = Robolectric.buildActivity(ActivityEqualizer.class).setup().get();
        ViewGroup page = activity.findViewById(R.id.equalizer_nested);
        // For both bars, starting a drag must set the disallow-intercept flag on the scrolling
        // page equalizer_nested, and stopping the drag must clear it again.
        for (int id : new int[]{R.id.equalizer_seek_tempo, R.id.equalizer_seek_volume}) {
            SeekBar seekBar = activity.findViewById(id);
            shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
            assertTrue(shadowOf(page).getDisallowInterceptTouchEvent());
            shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
            assertFalse(shadowOf(page).getDisallowInterceptTouchEvent());
        }
    }

    @Test
    public void presetIsSavedRenamedAndDeleted() throws Exception {
        ActivityEqualizer activity = Robolectric.buildActivity(ActivityEqualizer.class).setup().get();
        // Band 0 gets 4 dB while the user-defined preset is in use, so the icon below offers to
        // save.
        EqualizerDataHelper.getInstance().setBandGain(activity, 0, 4f);
        // with the user-defined preset the icon saves it
        activity.findViewById(R.id.equalizer_icon).performClick();
        // The name dialog comes prefilled with a suggested name.
        assertEquals("My effect 1", find(dialogView(), EditText.class).getText().toString());
        enterName("My effect 1");
        // The new preset is stored under id 14 and keeps the gain of band 0.
        assertEquals("My effect 1", MusicManager.getInstance().getEffect(14).getPresetName());
        assertEquals(4f, MusicManager.getInstance().getEffect(14).getBandGain(0), 0f);
        assertEquals("My effect 1", presetText(activity));

        longPressPreset(activity, 14);
        // In the long-press menu, row 0 is Rename and row 1 is Delete.
        chooseFromList(0);
        enterName("Warm");
        assertEquals("Warm", MusicManager.getInstance().getEffect(14).getPresetName());
        assertEquals("Warm", presetText(activity));

        longPressPreset(activity, 14);
        chooseFromList(1);
        // Deleting has no name dialog, so settle is called here to let the delete and the screen
        // update finish.
        settle();
        assertNull(MusicManager.getInstance().getEffect(14));
        // the deleted preset was in use: the user-defined one takes its place
        assertEquals("User defined", presetText(activity));
    }

    @Test
    public void builtInPresetOffersNoDelete() throws Exception {
        ActivityEqualizer activity = Robolectric.buildActivity(ActivityEqualizer.class).setup().get();
        longPressPreset(activity, 2);
        ListView menu = find(dialogView(), ListView.class);
        // A built-in preset gets a menu with the single row "Rename".
        assertEquals(1, menu.getAdapter().getCount());
        assertEquals("Rename", menu.getAdapter().getItem(0));
        // The menu does not change the list, which stays at its 13 presets.
        assertEquals(13, MusicManager.getInstance().getEqualizerEffects().size());
    }

    /**
     * Taps "use" in the given row of the group list, laid out afresh so the row shows the current
     * state.
     */
    private static void useGroup(ActivityEffectGroup screen, int row) {
        // Measuring and laying out in a 10000 px tall frame gives every row a view holder.
        // findViewHolderForAdapterPosition returns null for rows that are not laid out. Idling
        // afterwards runs what the tap posted.
        RecyclerView list = screen.findViewById(R.id.effect_group_recycle_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.group_effect_item_use).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void usingABuiltInGroupChangesTheValues() throws Exception {
        ActivityEffectGroup screen = Robolectric.buildActivity(ActivityEffectGroup.class).setup().get();
        // Lets the group list finish loading before rows are laid out.
        settle();
        // row 0 is the header, then the groups -1 to -6
        useGroup(screen, 3);
        EqualizerDataHelper helper = EqualizerDataHelper.getInstance();
        assertEquals(-3, helper.getCurrentGroup().getGroupId());
        assertTrue(helper.isEffectsOn());
        // Group -3 sets band 0 to 12 dB and turns effects on.
        assertEquals(12f, helper.getEqualizerEffect().getBandGain(0), 0f);

        useGroup(screen, 2);
        assertEquals(-2, helper.getCurrentGroup().getGroupId());
        // Group -2 also sets stereo on, with width 0.15, and band 0 to 5 dB.
        assertTrue(helper.isStereoEnabled());
        assertEquals(0.15f, helper.getStereoWidth(), 0f);
        assertEquals(5f, helper.getEqualizerEffect().getBandGain(0), 0f);

        // tapping the group in use turns effects off
        useGroup(screen, 2);
        assertFalse(helper.isEffectsOn());
    }

    private static MenuItem menuItem(ActivityEqualizer activity, int id) {
        // The toolbar item is handed to onMenuItemClick directly rather than tapped.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /**
     * Opens the menu of the group in the given row of the group list and taps one of its items.
     */
    private static View groupRow(ActivityEffectGroup screen, int row) {
        // Returns the row's item view after the same full layout as useGroup, so rows below the
        // fold have holders too.
        RecyclerView list = screen.findViewById(R.id.effect_group_recycle_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    private static void groupMenu(ActivityEffectGroup screen, int row, int item) {
        // Tapping the row's "more" button shows a dialog fragment, the last one in the fragment
        // manager. item is the view id of an entry in its dialog.
        groupRow(screen, row).findViewById(R.id.group_effect_item_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = screen.getSupportFragmentManager().getFragments();
        ((DialogFragment) fragments.get(fragments.size() - 1)).getDialog().findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void groupIsSavedRenamedAndDeleted() throws Exception {
        ActivityEqualizer equalizer = Robolectric.buildActivity(ActivityEqualizer.class).setup().get();
        EqualizerDataHelper helper = EqualizerDataHelper.getInstance();
        // The balance set here must come back in the saved group and survive its deletion.
        helper.setBalance(0.7f);
        equalizer.onMenuItemClick(menuItem(equalizer, R.id.menu_save));
        enterName("Party");
        List<EffectGroup> groups = MusicManager.getInstance().getEffectGroups(false);
        assertEquals(1, groups.size());
        assertEquals("Party", groups.get(0).getName());
        assertEquals(0.7f, groups.get(0).getBalance(), 0f);
        // The saved group becomes the current group.
        assertEquals(groups.get(0).getGroupId(), helper.getCurrentGroup().getGroupId());
        // the group list opens after the save
        assertEquals(ActivityEffectGroup.class.getName(), shadowOf(equalizer).getNextStartedActivity().getComponent().getClassName());

        ActivityEffectGroup screen = Robolectric.buildActivity(ActivityEffectGroup.class).setup().get();
        settle();
        // the custom group follows the header and the six built-in groups, under its name
        assertEquals("Party", ((TextView) groupRow(screen, 7).findViewById(R.id.group_effect_item_name)).getText().toString());
        groupMenu(screen, 7, R.id.rename);
        enterName("Night");
        assertEquals("Night", MusicManager.getInstance().getEffectGroups(false).get(0).getName());
        assertEquals("Night", helper.getCurrentGroup().getName());

        // Lets the rename's background work and callbacks finish before the row is laid out again.
        settle();
        groupMenu(screen, 7, R.id.delete);
        // Confirms the delete in the dialog that follows the menu.
        findText(dialogView(), "OK").performClick();
        assertTrue(MusicManager.getInstance().getEffectGroups(false).isEmpty());
        // the settings stay, as the custom group, with effects off
        assertEquals(1, helper.getCurrentGroup().getGroupId());
        assertEquals(0.7f, helper.getBalance(), 0f);
        assertFalse(helper.isEffectsOn());
    }

    @Test
    public void resetFromTheMenuRestoresTheDefaults() throws Exception {
        ActivityEqualizer activity = Robolectric.buildActivity(ActivityEqualizer.class).setup().get();
        EqualizerDataHelper helper = EqualizerDataHelper.getInstance();
        // Band 5 goes to -12 dB and balance to 0.2; reset must bring back Flat, position 15 and
        // balance 0.5.
        helper.setBandGain(activity, 5, -12f);
        helper.setBalance(0.2f);
        activity.onMenuItemClick(menuItem(activity, R.id.menu_reset));
        // Reset asks first; OK in that dialog applies it.
        findText(dialogView(), "OK").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Flat", presetText(activity));
        assertEquals(15, band(activity, 5).getProgress());
        assertEquals(0.5f, helper.getBalance(), 0f);
    }

    @Test
    public void tempoPresetIsSavedChosenAndDeleted() throws Exception {
        ActivityEqualizer activity = Robolectric.buildActivity(ActivityEqualizer.class).setup().get();
        EqualizerDataHelper helper = EqualizerDataHelper.getInstance();
        // Only the first value, the tempo 0.7, is checked once the preset is saved.
        helper.setTempo(activity, 0.7f, 0.4f);
        activity.findViewById(R.id.equalizer_tempo_save).performClick();
        enterName("Walk");
        // The saved tempo preset gets id 14, as the saved equalizer preset does.
        assertEquals(0.7f, MusicManager.getInstance().getTempo(14).getTempo(), 0f);
        assertEquals("Walk", ((TextView) activity.findViewById(R.id.equalizer_tempo_text)).getText().toString());

        // the tempo popup lists the presets after the user-defined one; row 3 is "Low tone" (id 5)
        activity.findViewById(R.id.equalizer_tempo_text_parent).performClick();
        settle();
        ListView popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_content);
        // Tapping row 3 selects the preset with id 5, whose pitch is 0.375.
        popup.getAdapter().getView(3, null, popup).performClick();
        assertEquals(5, helper.getTempoEffect().getId());
        assertEquals(0.375f, helper.getTempoEffect().getPitch(), 0f);

        // the edit list leaves out the user-defined preset: "Walk" (id 14) is its last row
        activity.findViewById(R.id.equalizer_tempo_edit).performClick();
        // Row 12 picks "Walk". The menu that opens next gets row 1, which the checks below show
        // deletes it, bringing the count back to 13.
        chooseFromList(12);
        chooseFromList(1);
        assertNull(MusicManager.getInstance().getTempo(14));
        assertEquals(13, MusicManager.getInstance().getTempoEffects().size());
    }

    @Test
    public void tapWhereTheBandsWereAfterTurningTheEqualizerOffOffersToTurnItOn() {
        // The equalizer starts on, so the bands are shown when the screen opens.
        EqualizerDataHelper.getInstance().setEqualizerEnabled(true);
        ActivityEqualizer activity = Robolectric.buildActivity(ActivityEqualizer.class).setup().get();
        View bands = activity.findViewById(R.id.equalizer_seek_group);
        int[] location = new int[2];
        // The centre of the bands is taken while they are still shown; once hidden they cannot be
        // found by position.
        bands.getLocationOnScreen(location);
        float x = location[0] + bands.getWidth() / 2f;
        float y = location[1] + bands.getHeight() / 2f;
        // Tapping the box turns the equalizer off and hides the bands.
        activity.findViewById(R.id.equalizer_box).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bands.isShown());

        // A down and up pair at the old centre, sent through the activity, acts as a tap on the
        // empty area. The popup it opens must show the tip for turning the equalizer on.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(activity.getString(R.string.equalizer_enable_tip), ((TextView) popup.getContentView()).getText().toString());
    }
}
