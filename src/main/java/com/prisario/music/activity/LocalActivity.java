/*
 * initView finds the drawer, the sliding panel and the locate button, and adds the four fragments
 * on first creation only. It then applies the theme. LocalFragment is looked up by its container
 * id and serves both the header expansion and the locate-button decision. Back closes the drawer
 * first, then collapses the panel, and only then leaves the screen.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import album.fragment.BottomControlFragment;
import album.fragment.LocalFragment;
import album.fragment.MainControlFragment;
import album.fragment.SlidingMenuFragment;

import app.base.ThemedMusicFragment;
import app.common.ShortcutUtil;
import app.constant.ThemeManager;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.PanelSlideListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

/**
 * The main screen, where the app starts: the library tabs, the drawer menu and the mini player,
 * which slides up into the bottom control panel.
 */
public class LocalActivity extends BaseActivity {
    private DrawerLayout drawerLayout;
    private SlidingUpPanelLayout slidingPanel;
    private RecyclerLocationView locationView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_local;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        drawerLayout = findViewById(R.id.drawer_layout);
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        // The slide listener is given the panel it watches.
        slidingPanel.addPanelSlideListener(new PanelSlideListener(slidingPanel));
        locationView = findViewById(R.id.recyclerview_location);
        // After a recreation the fragment manager restores the four fragments itself, so replacing
        // them again would build second copies. The shortcuts are also set up only on first
        // creation.
        if (savedInstanceState == null) {
            ShortcutUtil.setupDynamicShortcuts(getApplicationContext());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, LocalFragment.newInstance(), LocalFragment.class.getSimpleName())
                    .replace(R.id.main_menu_container, new SlidingMenuFragment(), SlidingMenuFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, BottomControlFragment.newInstance(), BottomControlFragment.class.getSimpleName())
                    .commit();
        }
        applyTheme(ThemeManager.getInstance().getTheme());
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * An empty list shows its whole header, so the scan offer in it can be seen.
     */
    public void onListEmpty() {
        // Null until the committed LocalFragment is attached.
        LocalFragment fragment = getLocalFragment();
        if (fragment != null) {
            fragment.expandAppBar();
        }
    }

    /**
     * The playlists page is short: its header is shown whole.
     */
    public void onPlaylistTabSelected() {
        // Shares the empty-list handling: the header is expanded.
        onListEmpty();
    }

    @Override
    public void updateLocationView() {
        // rootView is null before the content view exists; then nothing is posted.
        if (rootView != null) {
            // Posted so that the page committed above can be found.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    ThemedMusicFragment fragment = getLocalFragment();
                    if (fragment != null) {
                        // The list fragment decides whether the button shows. Without it the
                        // button stays hidden.
                        fragment.disableLocationView(locationView);
                    } else {
                        locationView.setAllowShown(false);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        // When this returns true the back press is used up by the panel.
        if (slidingPanel.collapseIfExpanded()) {
            return;
        }
        super.onBackPressed();
    }

    private LocalFragment getLocalFragment() {
        // The cast holds because initView puts a LocalFragment in this container.
        return (LocalFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }
}
