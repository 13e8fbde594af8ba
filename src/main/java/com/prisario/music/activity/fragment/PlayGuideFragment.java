package com.prisario.music.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import audio.effect.music.equalizer.musicplayer.R;

import app.fragment.BaseFragment;

import com.prisario.music.activity.base.BaseActivity;

/**
 * The player's one-time guide over the whole screen: the lyrics are a swipe away. Its button,
 * like Back, closes it.
 */
public class PlayGuideFragment extends BaseFragment<BaseActivity> implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_guide;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Every touch is kept from the player beneath.
        view.setOnTouchListener((v, event) -> true);
        view.findViewById(R.id.play_guide_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        goBack();
    }
}
