/*
 * Checks that ArtworkLoader.load ends with either the given placeholder resource or a decoded
 * picture in a 64×64 ImageView once the Glide request it starts has finished. Each test builds a
 * sized view with newView() and calls load. finishedLoad() then waits for the request stored on
 * the view to stop and reports which drawable resource the view ended with.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.Request;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A row shows the artwork chosen for its song; without artwork (none chosen, no picture in the
 * file) it keeps its placeholder once the load has finished. A value that is no drawable gives
 * the placeholder of the item's kind.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtworkLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static ImageView newView() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // Glide starts a load once the view has a size
        view.setLayoutParams(new ViewGroup.LayoutParams(64, 64));
        view.layout(0, 0, 64, 64);
        return view;
    }

    /**
     * Reads the Glide request kept in the view's tag and polls it up to 250 times, 20 ms apart
     * (about 5 s), idling the main looper each round so Glide's main-thread callbacks run. It
     * returns the resource id the shown drawable was created from; a picture decoded from a file
     * gives a value other than the placeholder's id, which is what the artwork test checks.
     */
    private static int finishedLoad(ImageView view) throws InterruptedException {
        Request request = (Request) view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        for (int i = 0; i < 250 && request.isRunning(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the request is still running after the last round, the test fails here instead of
        // reading a view that is still loading.
        assertFalse(request.isRunning());
        assertNotNull(view.getDrawable());
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aSongWithoutPictureKeepsThePlaceholder() throws Exception {
        // The file exists but is empty, so it holds no picture and the load has to fall back to
        // the placeholder.
        File file = folder.newFile("silent.mp3");
        Music music = new Music(1);
        music.setPath(file.getPath());
        ImageView view = newView();
        ArtworkLoader.load(view, music, R.drawable.vector_default_music);
        assertEquals(R.drawable.vector_default_music, finishedLoad(view));
    }

    @Test
    public void chosenArtworkReplacesThePlaceholder() throws Exception {
        File artwork = folder.newFile("cover.png");
        try (FileOutputStream out = new FileOutputStream(artwork)) {
            // Writes a real 8×8 PNG so Glide has an image it can decode.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Music music = new Music(2);
        music.setPath(folder.newFile("song.mp3").getPath());
        music.setArtworkPath(artwork.getPath());
        ImageView view = newView();
        ArtworkLoader.load(view, music, R.drawable.vector_default_music);
        assertNotEquals(R.drawable.vector_default_music, finishedLoad(view));
    }

    @Test
    public void anOptionCodeGivesThePlaceholderOfTheKind() throws Exception {
        MusicSet album = new MusicSet(-5, "Album", 0);
        ImageView view = newView();
        // 1 is passed where a drawable id would go, so load has to choose the placeholder from the
        // item's kind; an album is expected to give th_album_small.
        ArtworkLoader.load(view, album, 1);
        assertEquals(R.drawable.th_album_small, finishedLoad(view));
    }
}
