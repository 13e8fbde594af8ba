/*
 * Hosts one category list screen, chosen by the music set id in the launching intent, next to two
 * control fragments and a sliding-up panel. onInit reads the id. initView uses it for the toolbar
 * title and to choose a playlist fragment for positive ids or an album-style fragment for any
 * other id. Back collapses an expanded panel before closing the screen. When the guide preference
 * is set and a playlist screen opens, a guide fragment is layered over the content and the
 * preference is cleared.
 */
package com.prisario.music.activity;

import app.util.StatusBarUtils;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import audio.effect.music.equalizer.musicplayer.R;

import app.base.ThemedMusicFragment;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.PanelSlideListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import album.fragment.AlbumFragment;
import album.fragment.BottomControlFragment;
import album.fragment.GuideFragment;
import album.fragment.MainControlFragment;
import album.fragment.PlaylistFragment;

import app.theme.ColorTheme;

import app.util.ViewUtils;
import app.common.MusicPreferences;
import app.common.ToolbarUtils;

public class ActivityAlbum extends BaseActivity {

    private SlidingUpPanelLayout slidingPanel;
    /**
     * Defaults to -5, the albums case of getTitleForId, when the intent carries no id.
     */
    private int musicSetId = -5;
    private RecyclerLocationView locationView;

    /**
     * Maps the negative category ids to their string; every other value, positive ids included, is
     * titled as playlists. Uppercasing uses the default locale.
     */
    public static String getTitleForId(Context context, int musicSetId) {
        int resId;
        switch (musicSetId) {
            case -8:
                resId = R.string.genres;
                break;
            case -6:
                resId = R.string.folders;
                break;
            case -5:
                resId = R.string.albums;
                break;
            case -4:
                resId = R.string.artists;
                break;
            default:
                resId = R.string.playlists;
                break;
        }
        return context.getString(resId).toUpperCase();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        ViewUtils.setupFragmentContainer(view, R.id.main_fragment_container);

        locationView = findViewById(R.id.recyclerview_location);
        // Kept hidden until updateLocationView lets the hosted fragment decide.
        locationView.setAllowShown(false);
        updateLocationView();

        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        slidingPanel.addPanelSlideListener(new PanelSlideListener(slidingPanel));

        StatusBarUtils.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getTitleForId(this, musicSetId));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ToolbarUtils.enableMultiLineTitle(toolbar);

        // Fragments are built only on a fresh start; after recreation the fragment manager
        // restores them.
        if (savedInstanceState == null) {
            ThemedMusicFragment fragment;
            if (musicSetId > 0) {
                fragment = PlaylistFragment.newInstance();
                // The preference is cleared before the overlay is added, so the guide is shown
                // once.
                if (MusicPreferences.getInstance().isGuide()) {
                    MusicPreferences.getInstance().setGuide(false);
                    addFragmentToStack();
                }
            } else {
                fragment = AlbumFragment.newInstance(musicSetId);
            }
            // Each fragment is tagged with its simple class name.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, fragment, fragment.getClass().getSimpleName())
                    .replace(R.id.main_fragment_banner, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, BottomControlFragment.newInstance(), BottomControlFragment.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    protected boolean onInit(Bundle bundle) {
        if (getIntent() != null) {
            // Keeps the default of -5 when the extra is missing.
            musicSetId = getIntent().getIntExtra("KEY_MUSIC_SET_ID", musicSetId);
        }
        return super.onInit(bundle);
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded panel; the activity handles Back only when the panel
        // did not need collapsing.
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
    public void updateLocationView() {
        if (rootView != null) {
            // Posted, so the lookup runs after the current call returns; if the container has no
            // fragment by then, the location view stays hidden.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    // The container's fragment must be a ThemedMusicFragment for this cast.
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

    public void addFragmentToStack() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Added over android.R.id.content and put on the back stack, so Back removes the guide
        // first; commitAllowingStateLoss lets it commit even after state has been saved.
        transaction.add(android.R.id.content, new GuideFragment(), GuideFragment.class.getSimpleName());
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }


}
