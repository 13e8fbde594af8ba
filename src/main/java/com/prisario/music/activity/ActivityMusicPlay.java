package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.fragment.MusicPlayFragment;
import com.prisario.music.activity.fragment.PlayGuideFragment;
import app.util.ViewUtils;

import app.module.music.core.player.control.PlayerController;
import app.module.music.core.theme.ThemeBackground;
import app.module.music.util.ActivityHelper;
import app.module.music.util.Preferences;
import app.module.skin.core.SkinAttrInterceptor;
import app.constant.ThemeManager;
import app.module.skin.core.SkinTheme;

public class ActivityMusicPlay extends BaseActivity {
    @Override
    public void onThemeChanged(SkinTheme skinTheme) {
        ThemeManager.getInstance().applyTheme(rootView, new SkinAttrInterceptor() {
            @Override
            public boolean onApply(SkinTheme theme, Object tag, View view) {
                // Only views tagged "musicPlayBackground" get the theme's play background here.
                // Every other view returns false.
                if ("musicPlayBackground".equals(tag)) {
                    ViewUtils.setBackground(view, ThemeBackground.getPlayBackground(theme));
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
        PlayerController.getInstance().onPlayPageCreated();
        // Only on first creation. After recreation the fragment manager restores MusicPlayFragment
        // itself, and replacing it again would discard that state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.music_play_container, new MusicPlayFragment(), MusicPlayFragment.class.getName()).commitAllowingStateLoss();
            // The flag is cleared before showing, so the guide appears at most once.
            if (Preferences.getInstance().isShowPlayGuide()) {
                Preferences.getInstance().setShowPlayGuide(false);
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
}
