/*
 * Opens the ringtone cutter's list, then the audio editor on the one scanned 10-second song. It
 * sets a 2 to 5 second range, saves through the toolbar menu and the name dialog, and checks the
 * clip in the library, on disk and in the cutter's list. Dialog views are found by their shown
 * text.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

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

import audio.effect.music.equalizer.musicplayer.R;

import app.data.MusicManager;
import app.musicutil.TestPlayer;

import com.prisario.music.entity.Music;
import com.prisario.music.model.soundclip.TimeEditText;

import common.ClipPaths;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Cutting a made WAV song in the audio editor: the clip chosen with the time fields is saved
 * through the stand-in media store as a new WAV file of that length and joins the library under
 * the name typed.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityAudioEditorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        File root = folder.newFolder("Music");
        // A 10-second song, long enough for the 2 to 5 second clip.
        TestPlayer.song(new File(root, "a.wav"), 10000, "Alpha");
        TestPlayer.start(root);
    }

    @After
    public void tearDown() throws Exception {
        TestPlayer.stop();
    }

    @Test
    public void aTrimmedClipIsSavedAndJoinsTheLibraryWithItsLength() throws Exception {
        // The cutter's list stays open under the editor and shows the clip under its typed name.
        ActivityRingtoneCutter cutter = Robolectric.buildActivity(ActivityRingtoneCutter.class).setup().get();
        RecyclerView cutterList = cutter.findViewById(R.id.recyclerview);
        TestPlayer.waitFor(() -> cutterList.getAdapter().getItemCount() == 1);
        Music song = MusicManager.getInstance().getMusicList(-1).get(0);
        Bundle musicBundle = new Bundle();
        musicBundle.putParcelable("music", song);
        // The song goes in a Bundle under "music", which goes in the intent under "music_bundle".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAudioEditor.class).putExtra("music_bundle", musicBundle);
        ActivityAudioEditor editor = Robolectric.buildActivity(ActivityAudioEditor.class, intent).setup().get();
        // The play button becomes enabled once the editor has loaded the song.
        TestPlayer.waitFor(() -> editor.findViewById(R.id.audio_editor_play).isEnabled());

        TimeEditText start = editor.findViewById(R.id.audio_editor_start_time);
        start.setText("00:02.00");
        // commitInput hands the typed time to the editor; the field's text alone is not relied on.
        start.commitInput();
        TimeEditText end = editor.findViewById(R.id.audio_editor_end_time);
        end.setText("00:05.00");
        end.commitInput();
        ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_save, 0);
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) findText(nameDialog.getWindow().getDecorView(), "Alpha_clip")).setText("first cut");
        // The button is matched by the save string in capitals, as the dialog shows it.
        findText(nameDialog.getWindow().getDecorView(), editor.getString(R.string.save).toUpperCase()).performClick();
        TestPlayer.waitFor(editor::isFinishing);

        String path = ClipPaths.getDir() + "first cut.wav";
        Music clip = null;
        for (Music music : MusicManager.getInstance().getMusicList(-1)) {
            if (music.getPath().equals(path)) clip = music;
        }
        assertNotNull(clip);
        // The clip's ends snap to the editor's frames (128 ms for this song).
        assertTrue(clip.getDuration() + " ms", Math.abs(clip.getDuration() - 3000) <= 128);
        // The library's duration must equal what the file's data size gives.
        assertEquals(clip.getDuration(), wavLengthMs(new File(path)));
        assertEquals("first cut", clip.getTitle());
        // The cutter's list, open since the start, grows to two once it sees the clip.
        TestPlayer.waitFor(() -> cutterList.getAdapter().getItemCount() == 2);
        assertNotNull(findText(cutterList, "first cut"));
    }

    /**
     * The length of the PCM in an 8 kHz 16-bit mono WAV, from its data size.
     */
    private static int wavLengthMs(File file) throws Exception {
        try (RandomAccessFile wav = new RandomAccessFile(file, "r")) {
            // In a canonical 44-byte WAV header the data chunk's size sits at offset 40, stored
            // little-endian, hence the byte reversal.
            wav.seek(40);
            int data = Integer.reverseBytes(wav.readInt());
            // The file must be exactly header plus data, with nothing after.
            assertEquals(44 + data, wav.length());
            // Two bytes per sample at 8000 samples a second: 48 000 bytes give 24 000 samples,
            // which is 3000 ms.
            return data / 2 * 1000 / 8000;
        }
    }

    /**
     * Searches depth-first in child order for the first TextView whose text equals the given one,
     * and returns null if there is none.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
