/*
 * Hosts the search screen: a search fragment in the main container and two playback-control
 * fragments in banner slots inside a sliding-up panel. Back collapses an expanded panel before
 * leaving the activity.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.view.panel.PanelSlideListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;
import com.lb.library.AndroidUtil;

import album.fragment.BottomControlFragment;
import album.fragment.MainControlFragment;
import album.fragment.SearchFragment;

import app.theme.ColorTheme;

public class ActivitySearch extends BaseActivity {

    private SlidingUpPanelLayout slidingPanel;

    public static void start(Context context) {
        // Needs no extras; the activity always shows the same search layout.
        AndroidUtil.start(context, ActivitySearch.class);
    }


    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        slidingPanel.addPanelSlideListener(new PanelSlideListener(slidingPanel));
        // Fragments are placed only on first creation. After recreation, the fragment manager's
        // restored instances stay in place instead of being replaced.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, SearchFragment.newInstance(), SearchFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, BottomControlFragment.newInstance(), BottomControlFragment.class.getSimpleName()).commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }


    @Override
    protected int getNavigationBarColor(ColorTheme colorTheme) {
        // Casts the theme to DefaultColorTheme, so any other ColorTheme type would throw here.
        return ((DefaultColorTheme) colorTheme).getOverlayColor();
    }

    @Override
    public void onBackPressed() {
        // A true result means the panel was expanded and is now collapsing, so the back press
        // stops there.
        if (slidingPanel.collapseIfExpanded()) {
            return;
        }
        super.onBackPressed();
    }
}
