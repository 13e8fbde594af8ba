/*
 * Covers the player screen and the play-queue screen over three songs. TestPlayer starts a player
 * on a temporary folder and queues the library list from index 0, so Alpha plays first, and
 * tearDown stops the player. Screens are built with Robolectric and then laid out at 1080×1920
 * several times, idling between passes, so pagers and lists create their pages and rows. Each test
 * acts through clicks or direct activity calls, then settles the player or polls with
 * TestPlayer.waitFor before checking texts, the controller's queue and preferences. Player tests
 * set the guide preference first, because opening the player reads it.
 */
package com.prisario.music.activity;

import static library.LibraryFixture.idle;
import static library.LibraryFixture.layout;
import static library.LibraryFixture.row;
import static library.LibraryFixture.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import album.fragment.GuideFragment;

import app.common.MusicPreferences;
import app.common.MusicSetUtil;
import app.image.ImageViewUtils;
import app.data.MusicManager;
import app.musicutil.AudioController;
import app.musicutil.MusicListUtil;
import app.musicutil.TestPlayer;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.fragment.PlayGuideFragment;
import com.prisario.music.view.SeekBar;

import drag.SortableCallback;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import mediastore.TestSongs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The player screen on a playing song (title, artist and times following playback, its buttons,
 * the lyrics page's seek lock, the one-time guide, "backToMain"), and the play queue screen
 * (tap to play, drag to reorder, remove, clear), with playback following the queue.
 */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AudioController controller;

    @Before
    public void setUp() throws Exception {
        File root = folder.newFolder("Music");
        TestSongs.write(new File(root, "a.wav"), 4000, "Alpha", "Ann", null, null);
        // Beta is written with 5000, and the player later reports its total time as
        // formatTime(5000).
        TestSongs.write(new File(root, "b.wav"), 5000, "Beta", "Bob", null, null);
        TestSongs.write(new File(root, "c.wav"), 6000, "Gamma", "Cid", null, null);
        controller = TestPlayer.start(root);
        controller.setMusicListAt(MusicManager.getInstance().getMusicList(-1), 0);
        // Settling lets playback of the first queued song, Alpha, start before any screen opens.
        TestPlayer.settle();
    }

    @After
    public void tearDown() throws Exception {
        TestPlayer.stop();
    }

    /**
     * Lays the whole screen out as on a phone, so pagers and lists make their pages and rows.
     */
    private static void layoutScreen(FragmentActivity activity) {
        // The layout is repeated because views made during one pass, such as pager pages and list
        // rows, are only measured in the next; each pass idles the looper to run the work that was
        // posted.
        for (int i = 0; i < 3; i++) {
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            idle();
        }
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A null intent builds the activity without any extras or action.
     */
    private ActivityMusicPlay openPlayer(Intent intent) {
        ActivityMusicPlay activity = Robolectric.buildActivity(ActivityMusicPlay.class, intent).setup().get();
        layoutScreen(activity);
        return activity;
    }

    @Test
    public void playerShowsThePlayingSongAndFollowsPlayback() throws Exception {
        // The guide is switched off so its fragment does not cover the player.
        MusicPreferences.getInstance().setShowPlayGuide(false);
        ActivityMusicPlay activity = openPlayer(null);
        assertEquals("Alpha", text(activity, R.id.music_play_title));
        assertEquals("Ann", text(activity, R.id.music_play_artist));
        assertEquals(MusicListUtil.formatTime(controller.getCurrentMusic().getDuration()), text(activity, R.id.music_play_total_time));
        assertTrue(controller.isPlaying());

        // Playback is advanced by 1500; requiring a progress of only 1000 or more leaves slack for
        // timing, and the current-time label must match the formatted progress.
        TestPlayer.play(1500);
        SeekBar bar = activity.findViewById(R.id.music_play_progress);
        assertTrue("progress " + bar.getProgress(), bar.getProgress() >= 1000);
        assertEquals(MusicListUtil.formatTime(bar.getProgress()), text(activity, R.id.music_play_curr_time));

        activity.findViewById(R.id.control_next).performClick();
        TestPlayer.settle();
        assertEquals("Beta", text(activity, R.id.music_play_title));
        assertEquals("Bob", text(activity, R.id.music_play_artist));
        assertEquals(MusicListUtil.formatTime(5000), text(activity, R.id.music_play_total_time));

        activity.findViewById(R.id.control_play_pause).performClick();
        TestPlayer.settle();
        assertFalse(controller.isPlaying());

        // The tap is made while Beta is current and paused. Both the library list for 1 and the
        // button's selected state update asynchronously, so both are polled.
        activity.findViewById(R.id.music_play_favorite).performClick();
        TestPlayer.waitFor(() -> MusicManager.getInstance().getMusicList(1).size() == 1);
        TestPlayer.waitFor(() -> activity.findViewById(R.id.music_play_favorite).isSelected());
        assertEquals("Beta", MusicManager.getInstance().getMusicList(1).get(0).getTitle());
    }

    /**
     * Each poll lays the screen out again and succeeds only when the drawable has the given type
     * and has finished loading.
     */
    private ImageView artwork(ActivityMusicPlay activity, Class<?> type) throws Exception {
        ImageView view = activity.findViewById(R.id.musicplay_info_album2);
        TestPlayer.waitFor(() -> {
            layoutScreen(activity);
            // The placeholder is a picture too: wait for the load itself.
            return type.isInstance(view.getDrawable()) && ImageViewUtils.isImageLoaded(view);
        });
        return view;
    }

    @Test
    public void theArtworkChosenForTheSongShowsAndALongPressOffersToSaveIt() throws Exception {
        MusicPreferences.getInstance().setShowPlayGuide(false);
        // The path is set on the current song before the player opens, so the first artwork load
        // uses it.
        File cover = folder.newFile("cover.png");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        controller.getCurrentMusic().setArtworkPath(cover.getPath());
        ActivityMusicPlay activity = openPlayer(null);
        ImageView view = artwork(activity, BitmapDrawable.class);
        assertEquals(ImageView.ScaleType.CENTER_CROP, view.getScaleType());
        assertTrue(ImageViewUtils.isImageLoaded(view));
        // A long press on the artwork must start ActivityAlbumSave.
        view.performLongClick();
        assertEquals(ActivityAlbumSave.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A GIF plays as one.
        File gif = folder.newFile("cover.gif");
        try (FileOutputStream out = new FileOutputStream(gif)) {
            out.write(Base64.decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7", Base64.DEFAULT));
        }
        // The file is set on the second queued song, so the next tap loads it.
        controller.getMusicList(false).get(1).setArtworkPath(gif.getPath());
        activity.findViewById(R.id.control_next).performClick();
        TestPlayer.settle();
        artwork(activity, GifDrawable.class);
    }

    @Test
    public void aSeekOnEitherPageHoldsThePagesAndATapOnTheLyricsGoesBack() {
        MusicPreferences.getInstance().setShowPlayGuide(false);
        ActivityMusicPlay activity = openPlayer(null);
        ViewPager2 pager = activity.findViewById(R.id.music_play_pager);
        // Swiping is off while it is disabled directly or while the seek bar is being dragged.
        // Each condition is tested on its own and restored before the next check.
        assertTrue(pager.isUserInputEnabled());
        activity.setSwipeEnabled(false);
        assertFalse(pager.isUserInputEnabled());
        activity.setSwipeEnabled(true);
        activity.setSeekBarDragging(true);
        assertFalse(pager.isUserInputEnabled());
        activity.setSeekBarDragging(false);
        assertTrue(pager.isUserInputEnabled());

        // Jumping to page 1 without animation and laying out puts the lyrics page on screen; a tap
        // on the lyrics must bring the pager back to page 0.
        pager.setCurrentItem(1, false);
        layoutScreen(activity);
        activity.onLyricViewClicked();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void theGuideShowsOnceAndBackClosesItFirst() {
        MusicPreferences.getInstance().setShowPlayGuide(true);
        // With the guide preference on, opening the player shows the guide and clears the
        // preference, so the guide appears only once.
        ActivityMusicPlay activity = openPlayer(new Intent().setAction("backToMain"));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(PlayGuideFragment.class.getSimpleName()) != null);
        assertFalse(MusicPreferences.getInstance().isShowPlayGuide());

        // The guide button closes only the guide: no activity is started and the player does not
        // finish.
        activity.findViewById(R.id.play_guide_button).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(PlayGuideFragment.class.getSimpleName()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // Opened with "backToMain", Back then leads to the main screen.
        activity.onBackPressed();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalActivity.class.getName(), main.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP must be set on the intent that returns to the main screen.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());

        // The preference is now false, so no guide appears. Without "backToMain", Back starts
        // nothing and only finishes.
        ActivityMusicPlay again = openPlayer(null);
        assertNull(again.getSupportFragmentManager().findFragmentByTag(PlayGuideFragment.class.getSimpleName()));
        again.onBackPressed();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());
    }

    /**
     * Idles first so pending transactions run, then returns the first fragment of the given type,
     * or throws an AssertionError naming it.
     */
    private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("not shown: " + type.getSimpleName());
    }

    @Test
    public void theQueuePlaysReordersRemovesAndClearsAndPlaybackFollows() throws Exception {
        ActivityPlayQueue screen = Robolectric.buildActivity(ActivityPlayQueue.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        TestPlayer.waitFor(() -> layout(list).getChildCount() == 3);
        // The counter reads the current song's 1-based position over the queue size.
        assertEquals("1/3", text(screen, R.id.title_text));

        // Alpha, the playing song, is dragged below Beta; it keeps playing, and next follows the new order.
        RecyclerView.ViewHolder first = list.getChildViewHolder(row(list, R.id.music_item_title, "Alpha"));
        RecyclerView.ViewHolder second = list.getChildViewHolder(row(list, R.id.music_item_title, "Beta"));
        // The drag is driven through the callback instead of a touch: selecting starts it, onMove
        // puts Alpha onto Beta's place and clearView ends it. Afterwards the order is Beta, Alpha,
        // Gamma, Alpha keeps playing, the counter reads 2/3 and next moves to Gamma.
        SortableCallback drag = new SortableCallback(null);
        drag.onSelectedChanged(first, ItemTouchHelper.ACTION_STATE_DRAG);
        drag.onMove(list, first, second);
        drag.clearView(list, first);
        idle();
        assertEquals(Arrays.asList("Beta", "Alpha", "Gamma"), titles(controller.getMusicList(false)));
        assertEquals("Alpha", controller.getCurrentMusic().getTitle());
        assertEquals("2/3", text(screen, R.id.title_text));
        controller.next();
        TestPlayer.settle();
        assertEquals("Gamma", controller.getCurrentMusic().getTitle());

        // A tap plays that row.
        row(list, R.id.music_item_title, "Beta").performClick();
        TestPlayer.settle();
        assertEquals("Beta", controller.getCurrentMusic().getTitle());
        // Beta is now first in the queue, so the counter reads 1/3.
        assertEquals("1/3", text(screen, R.id.title_text));

        // Gamma is removed from the queue through its sheet.
        row(list, R.id.music_item_title, "Gamma").findViewById(R.id.music_item_menu).performClick();
        DialogFragment sheet = shown(screen, app.dialog2.MusicDetailDialog2.class);
        // The sheet's menu row is found by the remove_from_queue text.
        row(sheet.getDialog().findViewById(R.id.bottom_menu_recycler), R.id.menu_item_text, screen.getString(R.string.remove_from_queue)).performClick();
        TestPlayer.settle();
        // After Gamma is removed, Beta is still current and first, which gives the 1/2 below.
        assertEquals(Arrays.asList("Beta", "Alpha"), titles(controller.getMusicList(false)));
        TestPlayer.waitFor(() -> layout(list).getChildCount() == 2);
        assertEquals("1/2", text(screen, R.id.title_text));

        // Clear, once confirmed, empties the queue.
        screen.findViewById(R.id.clear_icon).performClick();
        DialogFragment confirm = shown(screen, app.dialog2.CommonDialog.class);
        // The confirmation message is clear_msg formatted with the playing_queue_2 string.
        assertEquals(screen.getString(R.string.clear_msg, screen.getString(R.string.playing_queue_2)),
                ((TextView) confirm.getDialog().findViewById(R.id.dialog_message)).getText().toString());
        confirm.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        TestPlayer.settle();
        // Once confirmed, the queue, the list and the counter all become empty, and the counter
        // reads 0/0.
        assertEquals(0, controller.getQueueSize());
        TestPlayer.waitFor(() -> layout(list).getChildCount() == 0);
        assertEquals("0/0", text(screen, R.id.title_text));
        // With nothing queued, "locate" says so.
        screen.findViewById(R.id.main_control_location).performClick();
        assertEquals(screen.getString(R.string.no_music_enqueue), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePlaylistGuideShowsSampleRowsAndItsButtonClosesIt() {
        HostScreen host = Robolectric.buildActivity(HostScreen.class).setup().get();
        // The guide is added with a back-stack entry under the tag "guide"; idling runs the commit
        // before the views are read.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GuideFragment(), "guide").addToBackStack(null).commit();
        idle();
        // The guide's sample row shows the song-count text for 0.
        assertEquals(MusicSetUtil.getSongCountText(0), text(host, R.id.music_item_artist1));
        host.findViewById(R.id.gide_button).performClick();
        idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("guide"));
    }
}
