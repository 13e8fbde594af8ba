package com.prisario.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.fragment.MusicPlayFragment;
import com.prisario.music.activity.fragment.PlayGuideFragment;
import app.util.ViewUtils;

import app.common.PlaybackUtils;
import app.module.music.util.ActivityHelper;
import app.common.MusicPreferences;
import app.theme.SkinApplyListener;
import app.constant.ThemeManager;
import app.theme.ColorTheme;

public class ActivityMusicPlay extends BaseActivity {
    @Override
    public void applyTheme(ColorTheme skinTheme) {
        ThemeManager.getInstance().applyTheme(rootView, new SkinApplyListener() {
            @Override
            public boolean applyThemeToView(ColorTheme theme, Object tag, View view) {
                // Only views tagged "musicPlayBackground" get the theme's play background here.
                // Every other view returns false.
                if ("musicPlayBackground".equals(tag)) {
                    ViewUtils.setBackground(view, theme.getIconDrawable());
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_musicplay;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        PlaybackUtils.initPlayer(getApplicationContext());
        // Only on first creation. After recreation the fragment manager restores MusicPlayFragment
        // itself, and replacing it again would discard that state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.music_play_container, new MusicPlayFragment(), MusicPlayFragment.class.getName()).commitAllowingStateLoss();
            // The flag is cleared before showing, so the guide appears at most once.
            if (MusicPreferences.getInstance().isShowPlayGuide()) {
                MusicPreferences.getInstance().setShowPlayGuide(false);
                showBackStackFragment();
            }
        }
        // Also runs only on first creation, not after recreation.
        if (savedInstanceState == null) {
            ActivityHelper.setup(this, true);
        }
    }

    public void showBackStackFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Added over the whole content area and put on the back stack, so Back removes the guide
        // and reveals the play screen.
        fragmentTransaction.add(android.R.id.content, new PlayGuideFragment(), PlayGuideFragment.class.getSimpleName());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private MusicPlayFragment getPlayFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.music_play_container);
        return fragment instanceof MusicPlayFragment ? (MusicPlayFragment) fragment : null;
    }

    /**
     * Lets the pages be swiped or not (off while the lyrics page's seek bar is dragged).
     */
    public void setSwipeEnabled(boolean enabled) {
        MusicPlayFragment fragment = getPlayFragment();
        if (fragment != null) {
            fragment.setSwipeEnabled(enabled);
        }
    }

    /**
     * The controls page's seek bar is being scrolled (true) or let go (false); while it is, a
     * drag moves the song, not the pages.
     */
    public void setSeekBarDragging(boolean dragging) {
        setSwipeEnabled(!dragging);
    }

    /**
     * A tap on the lyrics goes back to the controls page.
     */
    public void onLyricViewClicked() {
        MusicPlayFragment fragment = getPlayFragment();
        if (fragment != null) {
            fragment.showControlPage();
        }
    }

    @Override
    public void onBackPressed() {
        // Opened with the action "backToMain" (from the mini player), leaving goes to the main
        // screen, past the screens between. The guide, when shown, is closed first.
        if ("backToMain".equals(getIntent().getAction()) && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            startActivity(new Intent(this, LocalActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
        super.onBackPressed();
    }
}
