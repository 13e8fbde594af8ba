/*
 * Tests how the theme manager recolours views and saves themes. Views carry string tags that name
 * a theme role. A listener screen registered with the player controller is told of each theme
 * change and asks the manager to apply the theme to its view tree. Two helpers build gradient and
 * picture themes. The tests check text and divider colours, the light-or-dark decision, and that
 * loadSavedTheme returns what setTheme stored, colours included.
 */
package app.constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.prisario.music.entity.Music;
import com.prisario.music.model.theme.DarkTheme;
import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.model.theme.PictureColorTheme;

import app.base.MusicViewListener;
import app.musicutil.AudioController;
import app.theme.ColorTheme;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    /**
     * A gradient theme with fixed start, end and tint colours; only the theme colour varies.
     */
    private static DefaultColorTheme gradient(int themeColor) {
        DefaultColorTheme theme = new DefaultColorTheme();
        theme.setStartColor(0xFF0A1E65);
        theme.setEndColor(0xFF58F0D0);
        theme.setThemeColor(themeColor);
        theme.setTintColor(0xFFFED800);
        return theme;
    }

    /**
     * A picture theme on a fixed path whose custom colour is the given picture colour, with a
     * yellow theme colour. It is initialised before it is returned.
     */
    private static PictureColorTheme picture(int pictureColor) {
        PictureColorTheme theme = new PictureColorTheme();
        theme.setPath("/missing/picture.webp");
        theme.setCustomColor(pictureColor);
        theme.setThemeColor(0xFFFED800);
        theme.initAsync(RuntimeEnvironment.getApplication());
        return theme;
    }

    @Test
    public void changingThemeRecoloursTaggedViews() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout root = new FrameLayout(context);
        TextView item = new TextView(context);
        // Tags, not ids, mark which theme colour each view takes.
        item.setTag("itemTextColor");
        TextView accent = new TextView(context);
        accent.setTag("themeColor");
        View divider = new View(context);
        divider.setTag("recyclerDividerColor");
        root.addView(item);
        root.addView(accent);
        root.addView(divider);
        MusicViewListener screen = new Screen(root);
        // Registering with the controller is how the screen hears of theme changes. The finally
        // block removes it so it does not outlive the test.
        AudioController.getInstance().addListener(screen);
        try {
            ThemeManager.getInstance().setTheme(gradient(0xFFFF0000));
            // On the gradient theme, item text is white and accent text takes the theme colour.
            assertEquals(0xFFFFFFFF, item.getCurrentTextColor());
            assertEquals(0xFFFF0000, accent.getCurrentTextColor());

            ThemeManager.getInstance().setTheme(picture(0xFFFFF3C4));
            // The pale picture colour makes a light theme, so item text turns mostly opaque black
            // and dividers a faint black.
            assertEquals(0xDE000000, item.getCurrentTextColor());
            // Accent text follows the picture theme's theme colour.
            assertEquals(0xFFFED800, accent.getCurrentTextColor());
            assertEquals(0x1A000000, ((ColorDrawable) divider.getBackground()).getColor());
        } finally {
            AudioController.getInstance().removeListener(screen);
        }
    }

    @Test
    public void lightDecisionFollowsThePictureColour() {
        // A pale custom colour makes a picture theme light and a dark one does not. Neither the
        // gradient nor the dark theme counts as light.
        assertTrue(picture(0xFFFFF3C4).isLightTheme());
        assertFalse(picture(0xFF202A40).isLightTheme());
        assertFalse(gradient(0xFFFF0000).isLightTheme());
        assertFalse(new DarkTheme().isLightTheme());
    }

    @Test
    public void savedThemeIsRestored() {
        ThemeManager manager = ThemeManager.getInstance();
        manager.setTheme(gradient(0xFF00FF00));
        DefaultColorTheme restored = manager.loadSavedTheme();
        // The restored gradient equals the saved one and keeps its theme and tint colours.
        assertEquals(gradient(0xFF00FF00), restored);
        assertEquals(0xFF00FF00, restored.getThemeColor());
        assertEquals(0xFFFED800, restored.getTintColor());

        PictureColorTheme picture = picture(0xFFFFF3C4);
        // The mask colour is set after creation, to check that it is saved as well.
        picture.setMaskColor(0x55000000);
        manager.setTheme(picture);
        PictureColorTheme restoredPicture = (PictureColorTheme) manager.loadSavedTheme();
        assertEquals("/missing/picture.webp", restoredPicture.getPicturePath());
        assertEquals(0x55000000, restoredPicture.getMaskColor());
        assertEquals(0xFFFFF3C4, restoredPicture.getCustomColor());

        manager.setTheme(new DarkTheme());
        // A saved dark theme comes back as a DarkTheme instance.
        assertTrue(manager.loadSavedTheme() instanceof DarkTheme);
    }

    /**
     * Minimal listener whose only working callback, applyTheme, applies the theme to the tagged
     * tree. The other callbacks do nothing.
     */
    private static class Screen implements MusicViewListener {
        private final View root;

        Screen(View root) {
            this.root = root;
        }

        @Override
        public void applyTheme(ColorTheme theme) {
            ThemeManager.getInstance().applyTheme(root, theme, null);
        }

        @Override
        public void onCurrentMusicChanged(Music music) {
        }

        @Override
        public void onItemChanged(Object object) {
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
    }
}
