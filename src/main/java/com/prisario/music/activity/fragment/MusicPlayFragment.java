/*
 * initView sets the status-bar spacing and the back button, and gives the pager its two pages.
 * setSwipeEnabled and showControlPage let callers steer the pager, and both do nothing before
 * initView has run.
 */
package com.prisario.music.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import audio.effect.music.equalizer.musicplayer.R;

import app.base.ThemedMusicFragment;
import app.fragment.PlayControlFragment;
import app.fragment.PlayLyricFragment;
import app.util.StatusBarUtils;

/**
 * The player's pages, swiped between: the controls (page 0) and the lyrics (page 1), under a
 * back button.
 */
public class MusicPlayFragment extends ThemedMusicFragment implements View.OnClickListener {
    private ViewPager2 viewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_music_play;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        view.findViewById(R.id.music_play_back).setOnClickListener(this);
        viewPager = view.findViewById(R.id.music_play_pager);
        // FragmentStateAdapter creates pages on demand under this fragment's child fragment
        // manager. Any position other than 0 gives the lyrics page.
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                return position == 0 ? PlayControlFragment.newInstance() : PlayLyricFragment.newInstance();
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
    }

    public void setSwipeEnabled(boolean enabled) {
        if (viewPager != null) {
            // This blocks only the user's swipes; showControlPage can still change the page.
            viewPager.setUserInputEnabled(enabled);
        }
    }

    public void showControlPage() {
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button has this listener.
        goBack();
    }
}
