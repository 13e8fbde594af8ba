/*
 * Checks the ThemedMusicFragment base through a small subclass hosted in SampleScreen. The base
 * inflates getLayoutId, hands the root and host activity to initView, runs loadData off the main
 * thread on reloadData and delivers the result to onLoadFinished. It also calls applyThemeToView
 * for tagged views, both at first and again when ThemeManager switches theme.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import audio.effect.music.equalizer.musicplayer.R;

import app.base.ThemedMusicFragment;
import app.constant.ThemeManager;
import app.theme.ColorTheme;

import com.prisario.music.activity.base.SampleScreen;
import com.prisario.music.activity.base.Themes;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    @Test
    public void fragmentGetsItsLayoutViewSetUpBackgroundLoadAndTheme() throws Exception {
        // The theme is set before the screen exists, so the first colouring uses dark.
        ThemeManager.getInstance().setTheme(Themes.dark());
        SampleScreen screen = Robolectric.buildActivity(SampleScreen.class).setup().get();
        SampleFragment fragment = new SampleFragment();
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TextView text = fragment.getView().findViewById(R.id.menu_item_text);

        assertSame(fragment.getView(), fragment.setUpRoot);
        assertSame(screen, fragment.host);
        // Waits until onLoadFinished has stored the result from loadData.
        Themes.idleUntil(() -> !fragment.loaded.isEmpty());
        assertEquals(List.of("queue"), fragment.loaded);
        // loadData ran on a thread other than main.
        assertNotEquals("main", fragment.loadThread);
        // White text under the dark theme.
        assertEquals(0xFFFFFFFF, text.getCurrentTextColor());

        ThemeManager.getInstance().setTheme(Themes.light());
        // Switching the theme recolours the existing view without rebuilding it.
        assertEquals(0xDE000000, text.getCurrentTextColor());
    }

    /**
     * Records what the base class hands to each hook, for the test to check.
     */
    public static class SampleFragment extends ThemedMusicFragment {
        View setUpRoot;
        Object host;
        String loadThread;
        final List<Object> loaded = new ArrayList<>();

        @Override
        protected int getLayoutId() {
            return R.layout.dialog_base_bottom_list_item;
        }

        @Override
        protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
            setUpRoot = view;
            host = activity;
            // Starts the load once the view is set up.
            reloadData();
        }

        @Override
        protected Object loadData(Object param) {
            loadThread = Thread.currentThread().getName();
            return "queue";
        }

        @Override
        protected void onLoadFinished(Object param, Object result) {
            loaded.add(result);
        }

        @Override
        public boolean applyThemeToView(ColorTheme theme, Object tag, View view) {
            // The layout's text view must carry this tag for the colour checks to pass. Returning
            // true marks it as handled; other tags go to the base class.
            if ("dialogItemText".equals(tag)) {
                ((TextView) view).setTextColor(theme.getTextColor());
                return true;
            }
            return super.applyThemeToView(theme, tag, view);
        }
    }
}
