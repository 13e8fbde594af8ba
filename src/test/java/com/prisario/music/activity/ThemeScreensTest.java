/*
 * Tests the theme screens under Robolectric by driving ActivityTheme, its custom-picture fragment,
 * the theme select, edit and guide activities and two theme dialogs. The assertions then check
 * ThemeManager's current theme, its saved theme and the drawn backgrounds. ThemeManager is a
 * singleton cached in a static field; each test goes through getInstance, and forgetScreens clears
 * that field after every test, so the next call builds a manager from what was saved. Work the
 * screens post is awaited with Themes.idleUntil before asserting. The picture test writes its own
 * one-colour PNG with writePng and chunk, and find and findText walk a view tree for views found
 * by class or text.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import audio.effect.music.equalizer.musicplayer.R;

import album.fragment.CustomThemeFragment;
import app.constant.ThemeManager;
import app.dialog2.AccentColorDialog;
import app.dialog2.SkinMenuDialog;
import app.theme.ColorTheme;

import com.prisario.crop.CropActivity;
import com.prisario.music.activity.base.Themes;
import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.model.theme.PictureColorTheme;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The theme screens: a theme chosen in the preview pager recolours the open screens and is there
 * again after a restart; a picture of the user's becomes a theme (picked, cropped, applied) and
 * goes again with the default picture back in use; an edited picture theme keeps its mask and
 * blur; an accent colour picked in its dialog is applied and kept; the theme guide's start button
 * applies the theme it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeScreensTest {

    /**
     * Holds the PNG that the picture test feeds to the crop screen.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The first screen of a test registers itself with the theme manager for good; a new manager
     * keeps it from theming the next test's screens.
     */
    @After
    public void forgetScreens() throws Exception {
        // The static field is cleared by reflection, passing null as the target object; the next
        // getInstance then makes a new manager.
        Field instance = ThemeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Only the two gradient colours vary; theme and tint colours are fixed, which lets the accent
     * test check that the tint is left alone.
     */
    private static DefaultColorTheme gradient(int start, int end) {
        DefaultColorTheme theme = new DefaultColorTheme();
        theme.setStartColor(start);
        theme.setEndColor(end);
        theme.setThemeColor(0xFFFED800);
        theme.setTintColor(0xFFFED800);
        return theme;
    }

    /**
     * The theme screen's fragment is attached after setup returns, so callers wait until
     * getCurrentFragment is non-null before using it.
     */
    private static ActivityTheme openThemeScreen() throws Exception {
        ActivityTheme screen = Robolectric.buildActivity(ActivityTheme.class).setup().get();
        Themes.idleUntil(() -> screen.getCurrentFragment() != null);
        return screen;
    }

    @Test
    public void aThemeChosenInThePreviewRecoloursTheScreensAndSurvivesARestart() throws Exception {
        DefaultColorTheme first = gradient(0xFF0A1E65, 0xFF58F0D0);
        DefaultColorTheme second = gradient(0xFF3A1C71, 0xFFFFAF7B);
        // Set before any screen is built, so both screens start on the first gradient.
        ThemeManager.getInstance().setTheme(first);
        // The main screen stays open underneath to show that a theme change reaches screens that
        // are not in front.
        LocalActivity main = Robolectric.buildActivity(LocalActivity.class).setup().get();
        ActivityTheme screen = openThemeScreen();

        // Opened with both themes and the second one shown, so use_theme applies the second.
        ActivityThemeSelect.start(screen, List.of(first, second), second);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        ActivityThemeSelect select = Robolectric.buildActivity(ActivityThemeSelect.class, intent).setup().get();
        select.findViewById(R.id.use_theme).performClick();
        Themes.idleUntil(select::isFinishing);

        assertTrue(select.isFinishing());
        assertEquals(second, ThemeManager.getInstance().getTheme());
        // The theme screen's background is read from the first child of its content view; its
        // colours must be the second theme's start and end colours.
        GradientDrawable background = (GradientDrawable) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0).getBackground();
        assertArrayEquals(new int[]{0xFF3A1C71, 0xFFFFAF7B}, background.getColors());
        // the main screen under them too
        assertArrayEquals(new int[]{0xFF3A1C71, 0xFFFFAF7B}, ((GradientDrawable) main.findViewById(R.id.drawer_layout).getBackground()).getColors());

        // Drops the cached manager; the fresh one must still return the second theme, which it can
        // only get from storage, so the choice was saved and not just held in memory.
        Field instance = ThemeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertEquals(second, ThemeManager.getInstance().getTheme());
    }

    @Test
    public void aPictureThemeIsAddedFromACroppedPictureAndDeletedAgain() throws Exception {
        ThemeManager.getInstance().setTheme(gradient(0xFF0A1E65, 0xFF58F0D0));
        ActivityTheme screen = openThemeScreen();
        CustomThemeFragment custom = (CustomThemeFragment) screen.getCurrentFragment();
        File picture = folder.newFile("picture.png");
        // A 90 by 160 one-colour picture, written as a real PNG so the crop screen has a file to
        // decode.
        writePng(picture, 90, 160, 0xFF2E5E3A);

        // The picked picture goes to the crop screen, whose result comes back to the fragment.
        custom.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropActivity cropScreen = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        // The crop screen's views are found by class and by text, depth first; the wait lasts
        // until the picture has been decoded into the first ImageView.
        ImageView cropped = find(cropScreen.getWindow().getDecorView(), ImageView.class);
        Themes.idleUntil(() -> cropped.getDrawable() != null);
        findText(cropScreen.getWindow().getDecorView(), "OK").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        // The crop screen's result intent goes back to the fragment as the second result; the new
        // theme is applied in the background, hence the wait on its type.
        custom.onActivityResult(2, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());
        Themes.idleUntil(() -> ThemeManager.getInstance().getTheme() instanceof PictureColorTheme);

        PictureColorTheme added = (PictureColorTheme) ThemeManager.getInstance().getTheme();
        // The new theme is a local one, and its picture path names a file that exists.
        assertEquals(PictureColorTheme.TYPE_LOCAL, added.getType());
        assertTrue(new File(added.getPicturePath()).isFile());
        // Exactly one custom skin is stored, with the same path as the applied theme.
        List<PictureColorTheme> kept = ThemeManager.getInstance().loadCustomSkins();
        assertEquals(1, kept.size());
        assertEquals(added.getPicturePath(), kept.get(0).getPicturePath());
        RecyclerView grid = custom.getView().findViewById(R.id.custom_recycler_view);
        // Two grid items with the one picture added; after the deletion below, the count drops to
        // one.
        assertEquals(2, grid.getAdapter().getItemCount());
        // the picture in use carries the check
        Themes.idleUntil(() -> grid.findViewHolderForAdapterPosition(1) != null);
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.theme_check).getVisibility());

        // The skin menu is shown directly for the added theme, then looked up among the attached
        // fragments once the show has committed.
        SkinMenuDialog.newInstance(added).show(screen.getSupportFragmentManager(), null);
        Themes.idleUntil(() -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SkinMenuDialog));
        SkinMenuDialog menu = (SkinMenuDialog) screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SkinMenuDialog).findFirst().get();
        menu.getView().findViewById(R.id.skin_delete).performClick();
        // Deleting the theme in use replaces it; the wait ends as soon as the current theme is any
        // other.
        Themes.idleUntil(() -> !added.equals(ThemeManager.getInstance().getTheme()));

        ColorTheme current = ThemeManager.getInstance().getTheme();
        // The replacement is the picture theme on the bundled default picture, and no custom skin
        // is left.
        assertEquals("skin/default_skin.webp", ((PictureColorTheme) current).getPicturePath());
        assertTrue(ThemeManager.getInstance().loadCustomSkins().isEmpty());
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void anAccentColourPickedInItsDialogIsAppliedAndKept() throws Exception {
        ThemeManager.getInstance().setTheme(gradient(0xFF0A1E65, 0xFF58F0D0));
        ActivityTheme screen = openThemeScreen();
        // Shown directly, then found again among the fragments once its transaction has committed.
        new AccentColorDialog().show(screen.getSupportFragmentManager(), null);
        Themes.idleUntil(() -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof AccentColorDialog));
        AccentColorDialog dialog = (AccentColorDialog) screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AccentColorDialog).findFirst().get();
        RecyclerView colors = dialog.getView().findViewById(R.id.accent_color_recycler);
        // The colour list is measured and laid out by hand, 1000 wide and at most 2000 tall,
        // because findViewHolderForAdapterPosition returns holders only for laid-out rows; the row
        // at position 2 must be among them.
        colors.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        colors.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder third = colors.findViewHolderForAdapterPosition(2);
        assertNotNull(third);
        // Picking the third colour and pressing OK must make presetColors[2] the theme colour.
        third.itemView.findViewById(R.id.accent_color_image).performClick();
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();

        // Checked both in memory and in the saved theme; the tint keeps the value gradient set, so
        // only the theme colour changes.
        assertEquals(ThemeManager.presetColors[2], ThemeManager.getInstance().getTheme().getThemeColor());
        assertEquals(ThemeManager.presetColors[2], ThemeManager.getInstance().loadSavedTheme().getThemeColor());
        assertEquals(0xFFFED800, ThemeManager.getInstance().getTheme().getTintColor());
    }

    @Test
    public void anEditedPictureThemeKeepsItsMaskAndBlur() throws Exception {
        // The edit screen starts from the default theme; the saved result below is a picture theme
        // on the bundled default picture.
        ThemeManager.getInstance().setTheme(ThemeManager.getInstance().createDefaultTheme());
        ActivityThemeEdit edit = Robolectric.buildActivity(ActivityThemeEdit.class).setup().get();
        com.prisario.music.view.SeekBar mask = edit.findViewById(R.id.image_edit_alpha);
        com.prisario.music.view.SeekBar blur = edit.findViewById(R.id.image_edit_blur);
        // Mask progress 128 must become the mask colour 0x80000000: 128 is 0x80, used as the alpha
        // over black. Blur progress 10 must become a sample size of 10.
        mask.setProgress(128);
        blur.setProgress(10);
        edit.findViewById(R.id.crop_image_save).performClick();
        // The save lands after the click returns; a sample size of 10 on the current theme marks
        // that it has been applied.
        Themes.idleUntil(() -> ((PictureColorTheme) ThemeManager.getInstance().getTheme()).getSampleSize() == 10);

        // Read back from storage, so the mask and blur were saved as well as applied.
        PictureColorTheme saved = (PictureColorTheme) ThemeManager.getInstance().loadSavedTheme();
        assertEquals(0x80000000, saved.getMaskColor());
        assertEquals(10, saved.getSampleSize());
        assertEquals("skin/default_skin.webp", saved.getPicturePath());
    }

    @Test
    public void theThemeGuidesStartButtonAppliesTheThemeShown() throws Exception {
        // Built with no extras, the guide shows the theme titled Night.
        ActivityThemeGuide guide = Robolectric.buildActivity(ActivityThemeGuide.class).setup().get();
        TextView title = guide.findViewById(R.id.theme_title);
        assertEquals("Night", title.getText().toString());
        // The start button applies that theme, saves it and opens the player screen; its start
        // colour is checked both in memory and in storage.
        guide.findViewById(R.id.theme_start).performClick();

        DefaultColorTheme applied = (DefaultColorTheme) ThemeManager.getInstance().getTheme();
        assertEquals(0xFF141E30, applied.getStartColor());
        assertEquals(0xFF141E30, ((DefaultColorTheme) ThemeManager.getInstance().loadSavedTheme()).getStartColor());
        assertEquals(ActivityMusicPlay.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Depth-first search that checks the view itself before its children, in child order; returns
     * the first match, or null when the tree has none.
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

    /**
     * The same walk as find, matching a TextView whose text has exactly the given characters.
     * contentEquals compares content, so styled text also matches, while a prefix or a case
     * difference does not.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A PNG of one colour.
     */
    private static void writePng(File file, int width, int height, int color) throws Exception {
        // Each row is a zero filter byte followed by width pixels of three bytes, red, green and
        // blue. For 0xFF2E5E3A the bytes are 0x2E, 0x5E and 0x3A, and the casts drop the alpha
        // byte. A 90 by 160 picture gives 160 rows of 271 bytes, 43,360 bytes before compression.
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        // Closing the deflater finishes the zlib stream, so raw is complete before it is written
        // out.
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < height; y++) {
                deflater.write(0);
                for (int x = 0; x < width; x++) {
                    deflater.write(new byte[]{(byte) (color >> 16), (byte) (color >> 8), (byte) color});
                }
            }
        }
        // The IHDR body: width and height as four-byte big-endian ints, then bit depth 8 and
        // colour type 2 (RGB) under the PNG standard, with zero compression, filter and interlace
        // methods, matching the three-byte pixels above.
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream headerData = new DataOutputStream(header);
        headerData.writeInt(width);
        headerData.writeInt(height);
        headerData.write(new byte[]{8, 2, 0, 0, 0});
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // The fixed eight-byte PNG signature, then the header, the pixel data and an empty end
            // chunk.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
        }
    }

    /**
     * Writes one PNG chunk: the data length, the four-letter type, the data, then a CRC-32 over
     * type and data only, not over the length. writeInt keeps the low 32 bits of the CRC's long
     * value, big-endian as PNG expects.
     */
    private static void chunk(DataOutputStream out, String type, byte[] data) throws Exception {
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
