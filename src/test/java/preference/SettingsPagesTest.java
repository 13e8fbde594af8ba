/*
 * Each test opens the settings activity under Robolectric, taps one preference row and runs the
 * main looper. It then checks both the stored preference and the part of the app that setting
 * drives: song lists, the player, the lock screen, the shake detector, themes, events or started
 * intents. Several singletons keep state across tests, so setUp clears their static instances by
 * reflection, resets the tap guard and installs a theme with known colours; forgetScreens drops
 * the theme manager afterwards. open must run before click, shownDialog or any lookup on screen.
 */
package preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivitySetting;
import com.prisario.music.activity.LockActivity;
import com.prisario.music.activity.base.Themes;
import com.prisario.music.entity.Music;
import com.prisario.music.model.theme.DarkTheme;
import com.prisario.music.model.theme.DefaultColorTheme;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.common.MusicPreferences;
import app.constant.ThemeManager;
import app.data.MusicManager;
import app.data.PlaylistLimitSettings;
import app.dialog2.PlaylistLimitDialog;
import app.dialog2.ShakeLevelDialog;
import app.loader.MusicLoader;
import app.musicutil.AudioController;
import mediastore.MediaStoreSetup;
import mediastore.TestSongs;
import musicutil.LockScreenNotifier;
import musicutil.ShakeManager;

/**
 * The settings screen: each page changes its setting and the app follows it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    /**
     * Each test gets its own folder for written song files, which JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set only by open; null until then, so helpers that use it need open first.
     */
    private ActivitySetting screen;

    @Before
    public void setUp() throws Exception {
        // Nulling each static instance field makes the next getInstance build a fresh object; if a
        // field is renamed, getDeclaredField throws and every test fails here.
        for (Class<?> type : new Class<?>[]{LockScreenNotifier.class, ShakeManager.class, AudioController.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Taps of an earlier test would count as too close to this test's first one.
        Field lastClick = app.util.ClickGuard.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, -500L);
        // These colours let darkModeTurnsTheDarkThemeOnAndOff confirm that leaving dark mode
        // brings back this exact theme, by its start colour.
        DefaultColorTheme theme = new DefaultColorTheme();
        theme.setStartColor(0xFF0A1E65);
        theme.setEndColor(0xFF58F0D0);
        theme.setThemeColor(0xFFFED800);
        ThemeManager.getInstance().setTheme(theme);
    }

    /**
     * The first screen of a test registers itself with the theme manager for good; a new manager
     * keeps it from theming the next test's screens.
     */
    @After
    public void forgetScreens() throws Exception {
        Field instance = ThemeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void open() {
        screen = Robolectric.buildActivity(ActivitySetting.class).setup().get();
    }

    private static void idle() {
        // idle runs every task already due on the main looper; delayed tasks stay queued, which is
        // why some tests use Themes.idleUntil instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) throws Exception {
        // Handlers of the row often post work, so the looper is run before the caller checks
        // results.
        screen.findViewById(id).performClick();
        idle();
    }

    /**
     * Taps a row of the list dialog shown last.
     */
    private static void pickInListDialog(int position) {
        // The latest dialog is the one created last; with no dialog this throws a
        // NullPointerException rather than failing an assertion.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        // The row view comes from the list's own adapter, and the position doubles as the id
        // passed to the click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Depth-first search in child order that tests the view itself first; returns the first match
     * or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private <T extends Fragment> T shownDialog(Class<T> type) throws Exception {
        // Waits for the fragment to be added, then returns the first of that type; AssertionError
        // if the wait ends without one.
        Themes.idleUntil(() -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void waitForPlayer() throws Exception {
        // A countdown is posted to the player thread, and the test waits for it to run, so work
        // queued there ahead of it has had its turn; the assertion fails after five seconds.
        CountDownLatch latch = new CountDownLatch(1);
        AudioController.getInstance().runOnPlayerThread(latch::countDown);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void thePlaylistLimitTrimsRecentlyPlayed() throws Exception {
        File songs = folder.newFolder("Music");
        // 25 songs are written and each is recorded as played, so the recently played list (-2)
        // starts with 25 entries, more than the limit picked below.
        for (int i = 0; i < 25; i++) {
            TestSongs.write(new File(songs, "song" + i + ".wav"), 4000, "Song " + i, null, null, null);
        }
        MediaStoreSetup.install(songs);
        MusicLoader.getInstance().scan();
        for (Music music : MusicManager.getInstance().getMusicList(-1)) {
            MusicManager.getInstance().recordPlay(music.getId());
        }
        assertEquals(25, MusicManager.getInstance().getMusicList(-2).size());
        open();

        click(R.id.preference_playlist_track_limit);
        PlaylistLimitDialog dialog = shownDialog(PlaylistLimitDialog.class);
        ViewGroup rows = dialog.getView().findViewById(R.id.playlist_limit_container);
        // The first row of the limit dialog is the choice the assertions show as 20.
        rows.getChildAt(0).performClick();
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();
        idle();

        // Trace: 25 recorded plays trimmed to the limit of 20, both in list -2 and list -11, and
        // the row's tip reports the new limit.
        assertEquals(20, PlaylistLimitSettings.getLimit());
        assertEquals(20, MusicManager.getInstance().getMusicList(-2).size());
        assertEquals(20, MusicManager.getInstance().getMusicList(-11).size());
        TextView tips = screen.findViewById(R.id.preference_playlist_track_limit).findViewById(R.id.tips);
        assertEquals("Up to 20 songs", tips.getText().toString());
    }

    @Test
    public void theAddPositionIsStored() throws Exception {
        open();
        click(R.id.preference_playlist_add_position);
        // Row 0 of the list dialog is stored as position 0.
        pickInListDialog(0);
        assertEquals(0, MusicPreferences.getInstance().getPlaylistAddPosition());
    }

    @Test
    public void theReplayGainModeReachesThePlayer() throws Exception {
        open();
        click(R.id.preference_replay_gain_mode);
        // Row 1 of the dialog becomes replay gain mode 1, read back under the key
        // "replay_gain_mode".
        pickInListDialog(1);
        waitForPlayer();

        assertEquals(1, MusicPreferences.getInstance().getInt("replay_gain_mode", 0));
        // The player already has mode 1, so it refuses to take it again.
        boolean[] taken = {true};
        AudioController.getInstance().updatePlayerSettings(player -> taken[0] = player.setReplayGainMode(1));
        waitForPlayer();
        assertFalse(taken[0]);
    }

    @Test
    public void theLockScreenOpensWhilePlaying() throws Exception {
        File music = folder.newFolder("Music");
        TestSongs.write(new File(music, "a.wav"), 4000, "Alpha", "Ann", null, null);
        MediaStoreSetup.install(music);
        MusicLoader.getInstance().scan();
        // With overlay drawing allowed, the tap turns the lock screen on at once; the next test
        // shows it stays off when drawing is refused.
        ShadowSettings.setCanDrawOverlays(true);
        open();

        click(R.id.preference_lock_screen);
        assertTrue(MusicPreferences.getInstance().isLockScreen());
        assertTrue(screen.findViewById(R.id.preference_lock_screen).isSelected());

        // Playback starts at index 0 of all songs, and the wait lets the player report playing
        // before the screen goes off.
        AudioController.getInstance().setMusicListAt(MusicManager.getInstance().getMusicList(-1), 0);
        Themes.idleUntil(() -> AudioController.getInstance().isPlaying());
        assertTrue(AudioController.getInstance().isPlaying());
        Application application = RuntimeEnvironment.getApplication();
        // The screen-off broadcast must start LockActivity while music plays; it is built from the
        // started intent to check its title and play button.
        application.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();

        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), started.getComponent().getClassName());
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, started).setup().get();
        assertEquals("Alpha", ((TextView) lock.findViewById(R.id.lock_title)).getText().toString());
        assertTrue(lock.findViewById(R.id.lock_play_pause).isSelected());
    }

    @Test
    public void theLockScreenWaitsForTheOverlayPermission() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        open();
        click(R.id.preference_lock_screen);
        assertFalse(MusicPreferences.getInstance().isLockScreen());
    }

    @Test
    public void shakeSettingsReachTheShakeDetector() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Adding an accelerometer gives the sensor manager a sensor to register the shake listener
        // against.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        open();
        click(R.id.preference_shake_change_music);
        // The first tap on the shake row turns shake-to-change on, so the ShakeManager singleton
        // is listening.
        assertTrue(shadowOf(sensors).hasListener(ShakeManager.getInstance()));

        click(R.id.preference_shake_level);
        ShakeLevelDialog dialog = shownDialog(ShakeLevelDialog.class);
        // One press of plus, then OK; the stored level must become 5/9 and the row's tip must read
        // 6.
        dialog.getView().findViewById(R.id.shake_level_plus).performClick();
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();
        idle();

        assertEquals(5 / 9f, MusicPreferences.getInstance().getShakeLevel(), 0.001f);
        TextView tips = screen.findViewById(R.id.preference_shake_level).findViewById(R.id.tips);
        assertEquals("6", tips.getText().toString());

        // A second tap turns the setting off and must remove the listener again.
        click(R.id.preference_shake_change_music);
        assertFalse(shadowOf(sensors).hasListener(ShakeManager.getInstance()));
    }

    @Test
    public void bluetoothAutoPlayAsksForThePermissionAndPointsToTheSettingsWhenRefused() throws Exception {
        open();
        click(R.id.preference_bluetooth_auto_start);

        assertTrue(MusicPreferences.getInstance().isBluetoothAutoStart());
        // The tap stores the setting before the answer, and asks for the permission with request
        // code 11; the result below is fed back with that code.
        assertEquals(11, shadowOf(screen).getLastRequestedPermission().requestCode);
        screen.onRequestPermissionsResult(11, new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        // A refusal must open a dialog with some text in it; only the presence of a TextView is
        // checked.
        TextView message = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class);
        assertNotNull(message);
    }

    @Test
    public void hidingFoldersIsStoredAndToldToTheScreens() throws Exception {
        open();
        List<Object> events = new ArrayList<>();
        // The recorder is added just around the tap, so it sees only events that tap caused.
        app.base.MusicViewListener listener = new EventRecorder(events);
        AudioController.getInstance().addListener(listener);
        click(R.id.preference_show_hidden_folders);
        AudioController.getInstance().removeListener(listener);

        // The default passed is true, so reading false proves the tap stored a value.
        assertFalse(MusicPreferences.getInstance().getBoolean("show_hidden_folders", true));
        assertTrue(events.stream().anyMatch(e -> e instanceof app.event.HiddenFoldersEvent));
    }

    @Test
    public void darkModeTurnsTheDarkThemeOnAndOff() throws Exception {
        open();
        click(R.id.preference_dark_mode);
        // The theme switch can land after the tap's idle, so the test waits until the manager
        // holds a DarkTheme.
        Themes.idleUntil(() -> ThemeManager.getInstance().getTheme() instanceof DarkTheme);
        assertTrue(ThemeManager.getInstance().getTheme() instanceof DarkTheme);
        assertTrue(screen.findViewById(R.id.preference_dark_mode).isSelected());

        click(R.id.preference_dark_mode);
        Themes.idleUntil(() -> !(ThemeManager.getInstance().getTheme() instanceof DarkTheme));
        // Leaving dark mode must restore the theme installed in setUp, identified by its start
        // colour.
        assertEquals(0xFF0A1E65, ((DefaultColorTheme) ThemeManager.getInstance().getTheme()).getStartColor());
        assertFalse(screen.findViewById(R.id.preference_dark_mode).isSelected());
    }

    @Test
    public void theStatusBarLyricsRowOpensItsScreen() throws Exception {
        open();
        click(R.id.preference_status_bar_lyrics);
        // The status bar lyrics screen is named as a string, and must be the next activity
        // started.
        assertEquals("com.prisario.music.activity.ActivityStatusBarLyrics",
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theClassicNotificationIsStoredAndTheServiceRedrawsIt() throws Exception {
        open();
        click(R.id.preference_use_old_notification);
        assertTrue(MusicPreferences.getInstance().getBoolean("use_old_notification", false));
        // The tap must both store the flag and start the service with an action asking for the
        // notification to be redrawn.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("ACTION_NOTIFICATION_STYLE", service.getAction());
    }

    @Test
    public void sharingOffersTheAppsThatSendText() throws Exception {
        open();
        click(R.id.preference_share);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in its EXTRA_INTENT extra.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    /**
     * Records the object of every onItemChanged call; the other callbacks do nothing.
     */
    private static class EventRecorder implements app.base.MusicViewListener {
        private final List<Object> events;

        EventRecorder(List<Object> events) {
            this.events = events;
        }

        @Override
        public void onItemChanged(Object object) {
            events.add(object);
        }

        @Override
        public void onCurrentMusicChanged(Music music) {
        }

        @Override
        public void onPlaylistChanged() {
        }

        @Override
        public void onProgressChanged(int progress) {
        }

        @Override
        public void onPlayStateChanged(boolean enabled) {
        }

        @Override
        public void onReady() {
        }

        @Override
        public void applyTheme(app.theme.ColorTheme theme) {
        }
    }
}
