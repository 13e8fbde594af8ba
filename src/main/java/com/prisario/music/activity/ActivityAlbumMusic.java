/*
 * Shows the tracks of one music set passed through the intent, next to two control fragments and a
 * sliding-up panel. start packs the set and a banner flag into the intent. initView unpacks the
 * set and builds the fragments on a fresh start, then applies the current theme. Back collapses
 * the panel before leaving, and the banner-ad hook returns false for this screen.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import audio.effect.music.equalizer.musicplayer.R;

import app.base.ThemedMusicFragment;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.PanelSlideListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import album.fragment.AlbumMusicFragment;
import album.fragment.BottomControlFragment;
import album.fragment.MainControlFragment;

import app.theme.ColorTheme;
import app.constant.ThemeManager;

import app.util.ViewUtils;

public class ActivityAlbumMusic extends BaseActivity {

    private SlidingUpPanelLayout slidingPanel;
    private RecyclerLocationView locationView;

    public static void start(Context context, MusicSet set, boolean showBannerAd) {
        Intent intent = new Intent(context, ActivityAlbumMusic.class);
        // This key must match the one read in initView.
        intent.putExtra("KEY_MUSIC_SET", set);
        intent.putExtra("KEY_SHOW_BANNER_AD", showBannerAd);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_music;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        slidingPanel.addPanelSlideListener(new PanelSlideListener(slidingPanel));

        ViewUtils.setupFragmentContainer(view, R.id.main_fragment_container);

        locationView = findViewById(R.id.recyclerview_location);
        // Kept hidden until updateLocationView lets the hosted fragment decide.
        locationView.setAllowShown(false);
        updateLocationView();

        if (savedInstanceState == null) {
            // Read only on a fresh start; after recreation the fragment manager restores the
            // fragments instead.
            MusicSet set = getIntent().getParcelableExtra("KEY_MUSIC_SET");
            AlbumMusicFragment albumMusicFragment = AlbumMusicFragment.newInstance(set);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, albumMusicFragment, AlbumMusicFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, BottomControlFragment.newInstance(), BottomControlFragment.class.getSimpleName())
                    .commit();
        }

        // Applied on every creation, restores included.
        applyTheme(ThemeManager.getInstance().getTheme());
    }

    @Override
    public void onBackPressed() {
        // An expanded panel is collapsed first; the activity handles Back only when the panel did
        // not need collapsing.
        if (slidingPanel.collapseIfExpanded()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected int getNavigationBarColor(ColorTheme theme) {
        // The cast is unchecked, so the theme must be a DefaultColorTheme.
        return ((DefaultColorTheme) theme).getOverlayColor();
    }

    @Override
    protected boolean isBannerAdEnabled() {
        return false;
    }

    @Override
    public void updateLocationView() {
        if (rootView != null) {
            // Deferred with post; if the container holds no fragment when it runs, the location
            // view stays hidden.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    ThemedMusicFragment fragment = (ThemedMusicFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                    if (fragment != null) {
                        fragment.disableLocationView(locationView);
                    } else {
                        locationView.setAllowShown(false);
                    }
                }
            });
        }
    }
}
