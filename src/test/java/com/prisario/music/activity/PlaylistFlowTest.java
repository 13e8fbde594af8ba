/*
 * Drives a playlist through real activities under Robolectric. Before any screen is built, setUp
 * fills a temporary music folder with the fixture's songs and hands it to TestPlayer. Each step
 * clicks the same views a user would, then waits on MusicManager, the singleton both tests read,
 * until the stored playlist shows the result; view checks come after that state is reached. The
 * first test goes from creation through song picking, drag reordering, removal, renaming and
 * deletion. The second adds one song from the playlist chooser across a background round trip,
 * then checks that a fresh chooser starts with nothing selected. The shown and playlist helpers
 * find the dialog fragment or stored set each step needs.
 */
package com.prisario.music.activity;

import static library.LibraryFixture.idle;
import static library.LibraryFixture.layout;
import static library.LibraryFixture.names;
import static library.LibraryFixture.popupRow;
import static library.LibraryFixture.row;
import static library.LibraryFixture.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.data.MusicManager;
import app.musicutil.TestPlayer;
import app.popup.PlaylistListMenu;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.SampleScreen;
import com.prisario.music.entity.MusicSet;

import drag.SortableCallback;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import library.LibraryFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * A playlist's life through the screens: made from the playlists menu, filled with three songs
 * in the song picker, reordered and trimmed in its own screen, renamed and deleted from its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistFlowTest {

    /**
     * A fresh folder for each test, deleted by JUnit afterwards, so every test's library starts
     * from the same songs.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Read once per test instance; the assertions go through this manager, so they see what the
     * screens wrote.
     */
    private final MusicManager manager = MusicManager.getInstance();

    @Before
    public void setUp() throws Exception {
        // The songs are written before TestPlayer.start receives the folder, so they are already
        // on disk when it is handed the root.
        File root = folder.newFolder("Music");
        LibraryFixture.writeSongs(root);
        TestPlayer.start(root);
        LibraryFixture.resetClickGuard();
    }

    @After
    public void tearDown() throws Exception {
        // Stops the player started in setUp, so no player outlives the test that started it.
        TestPlayer.stop();
    }

    /**
     * Idles the main looper first so pending fragment transactions are committed, then scans the
     * attached fragments. The loop has no break, so when several of the type are attached, the
     * last one in the manager's list is returned. Fails with the type's simple name when none is
     * found, so a missing dialog is named in the failure.
     */
    private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        idle();
        T found = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) found = type.cast(fragment);
        }
        assertNotNull(type.getSimpleName(), found);
        return found;
    }

    /**
     * Linear search of the stored playlists by exact, case-sensitive name; returns null when none
     * matches, which callers turn into an assertion failure.
     */
    private static MusicSet playlist(String name) {
        for (MusicSet set : MusicManager.getInstance().getPlaylists(false)) {
            if (set.getName().equals(name)) return set;
        }
        return null;
    }

    @Test
    public void playlistIsMadeFilledReorderedTrimmedRenamedAndDeleted() throws Exception {
        // Made from the playlists menu; the song picker then opens for it.
        SampleScreen host = Robolectric.buildActivity(SampleScreen.class).setup().get();
        // The menu is anchored on the host's label and given an empty list; the new-playlist row
        // is then clicked by its text.
        new PlaylistListMenu(host, new ArrayList<>()).show(host.findViewById(R.id.bottom_menu_label));
        popupRow(host.getString(R.string.list_new)).performClick();
        Dialog nameDialog = shown(host, app.dialog2.NewPlaylistDialog.class).getDialog();
        ((EditText) nameDialog.findViewById(R.id.new_playlist_edittext)).setText("Road");
        nameDialog.findViewById(R.id.dialog_button_ok).performClick();
        // Advances the main looper clock by 200 ms, so work posted with a delay of up to that long
        // after the OK click runs before the playlist is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        MusicSet road = playlist("Road");
        assertNotNull(road);
        // Creating the playlist starts the song picker from the host; the recorded intent is
        // reused below, so the picker gets the extras the app sent.
        Intent pick = shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityMusicSelect.class.getName(), pick.getComponent().getClassName());

        // Three songs are picked.
        ActivityMusicSelect picker = Robolectric.buildActivity(ActivityMusicSelect.class, pick).setup().get();
        RecyclerView songs = picker.findViewById(R.id.recyclerview);
        // The picker's list loads in the background, so the clicks wait until the adapter exists
        // and holds all four rows.
        TestPlayer.waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getItemCount() == 4);
        // Picked in the order Gamma, Alpha, Beta; the drag step later reads the stored order
        // rather than assuming it.
        row(songs, R.id.music_item_title, "Gamma").performClick();
        row(songs, R.id.music_item_title, "Alpha").performClick();
        row(songs, R.id.music_item_title, "Beta").performClick();
        picker.findViewById(R.id.button_confirm).performClick();
        // The picker closes once the songs are in.
        TestPlayer.waitFor(picker::isFinishing);
        // Three songs are stored although four were listed, so only the clicked rows were added.
        assertEquals(3, manager.getMusicList(road).size());

        // The playlist's screen: the first song is dragged below the second.
        Intent open = new Intent(host, ActivityPlaylistMusic.class).putExtra("KEY_MUSIC_SET", road);
        // A fresh screen is opened with the playlist passed under KEY_MUSIC_SET, rather than one
        // taken from the host's started intents.
        ActivityPlaylistMusic screen = Robolectric.buildActivity(ActivityPlaylistMusic.class, open).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        TestPlayer.waitFor(() -> layout(list).getChildCount() == 4);
        // A copy of the stored order before the drag, used to build the expected order after it.
        ArrayList<String> before = new ArrayList<>(titles(manager.getMusicList(road)));
        RecyclerView.ViewHolder first = list.getChildViewHolder(row(list, R.id.music_item_title, before.get(0)));
        RecyclerView.ViewHolder second = list.getChildViewHolder(row(list, R.id.music_item_title, before.get(1)));
        // The callback is driven by hand in the order ItemTouchHelper would use: the row selected
        // for drag, one move onto the second row, then clearView when the drag ends.
        SortableCallback drag = new SortableCallback(null);
        drag.onSelectedChanged(first, androidx.recyclerview.widget.ItemTouchHelper.ACTION_STATE_DRAG);
        drag.onMove(list, first, second);
        drag.clearView(list, first);
        // The store is polled until the first two titles have swapped. For a stored order of
        // Gamma, Alpha, Beta the expected list is Alpha, Gamma, Beta, with the third unchanged.
        TestPlayer.waitFor(() -> titles(manager.getMusicList(road)).equals(Arrays.asList(before.get(1), before.get(0), before.get(2))));

        // One song is removed through its sheet and the confirmation.
        row(list, R.id.music_item_title, "Beta").findViewById(R.id.music_item_menu).performClick();
        DialogFragment sheet = shown(screen, app.dialog2.BottomMusicDialog.class);
        row(sheet.getDialog().findViewById(R.id.bottom_menu_recycler), R.id.menu_item_text, screen.getString(R.string.remove)).performClick();
        Dialog confirm = shown(screen, app.dialog2.CommonDialog.class).getDialog();
        confirm.findViewById(R.id.dialog_button_ok).performClick();
        // Two waits: the store drops to two songs first, then the screen's laid-out rows fall from
        // four to three.
        TestPlayer.waitFor(() -> manager.getMusicList(road).size() == 2);
        assertFalse(titles(manager.getMusicList(road)).contains("Beta"));
        TestPlayer.waitFor(() -> layout(list).getChildCount() == 3);

        // Renamed from the screen's menu.
        screen.findViewById(R.id.menu_more).performClick();
        // The rename dialog is the same NewPlaylistDialog class, prefilled with the current name,
        // as the assertion below checks.
        popupRow(screen.getString(R.string.rename_playlist)).performClick();
        Dialog renameDialog = shown(screen, app.dialog2.NewPlaylistDialog.class).getDialog();
        EditText name = renameDialog.findViewById(R.id.new_playlist_edittext);
        assertEquals("Road", name.getText().toString());
        name.setText("Trip");
        renameDialog.findViewById(R.id.dialog_button_ok).performClick();
        // The names must be exactly Trip, so the rename changed the one playlist instead of adding
        // a second.
        idle();
        assertEquals(Arrays.asList("Trip"), names(manager.getPlaylists(false)));

        // Deleted from the menu after the confirmation; the screen closes.
        screen.findViewById(R.id.menu_more).performClick();
        popupRow(screen.getString(R.string.delete_playlist)).performClick();
        // The delete confirmation is read from ShadowDialog, not found as a fragment through
        // shown.
        Dialog ask = ShadowDialog.getLatestDialog();
        LibraryFixture.lastViewWithText(ask.getWindow().getDecorView(), screen.getString(R.string.delete)).performClick();
        // Waits for the store to hold no playlists, then for the screen to finish because its
        // playlist is gone.
        TestPlayer.waitFor(() -> manager.getPlaylists(false).isEmpty());
        TestPlayer.waitFor(screen::isFinishing);
    }

    @Test
    public void songGoesIntoTheChosenPlaylistAndThePickerOpensAgainWithNoneChosen() throws Exception {
        // Made straight through the manager, so this test starts at the chooser.
        MusicSet road = manager.createSet("Road");
        SampleScreen host = Robolectric.buildActivity(SampleScreen.class).setup().get();
        ActivityPlaylistSelect.start(host, LibraryFixture.song("Alpha"));
        // The controller is kept so the lifecycle can be driven after the first click.
        ActivityController<ActivityPlaylistSelect> first = Robolectric.buildActivity(ActivityPlaylistSelect.class, shadowOf(host).getNextStartedActivity()).setup();
        RecyclerView sets = first.get().findViewById(R.id.recyclerview);
        TestPlayer.waitFor(() -> sets.getAdapter().getItemCount() == 3);
        row(sets, R.id.set_item_title, "Road").performClick();
        // Sent to the background and back before the song is added.
        first.pause().stop().saveInstanceState(new Bundle()).start().resume();
        first.get().findViewById(R.id.add_to_list).performClick();
        TestPlayer.waitFor(first.get()::isFinishing);
        // Exactly one title: the song passed to start went into Road, once.
        assertEquals(Arrays.asList("Alpha"), titles(manager.getMusicList(road)));

        // A second chooser for another song, built as a new activity from the newly recorded
        // intent.
        ActivityPlaylistSelect.start(host, LibraryFixture.song("Beta"));
        ActivityPlaylistSelect second = Robolectric.buildActivity(ActivityPlaylistSelect.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView again = second.findViewById(R.id.recyclerview);
        TestPlayer.waitFor(() -> again.getAdapter().getItemCount() == 3);
        // Road's select marker is off, so the earlier choice did not carry over to the new
        // chooser.
        assertFalse(row(again, R.id.set_item_title, "Road").findViewById(R.id.set_item_select).isSelected());
    }
}
