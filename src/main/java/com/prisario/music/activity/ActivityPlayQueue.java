/*
 * Hosts the play-queue screen. On first creation it places a queue fragment in the main container
 * and a control fragment in the banner slot; refreshQueue asks the queue fragment to scroll to the
 * current track.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;

import album.fragment.PlayExtraFragment;
import album.fragment.PlayQueueControlFragment;

import com.prisario.music.model.theme.DefaultColorTheme;

import app.theme.ColorTheme;

public class ActivityPlayQueue extends BaseActivity {

    public static void startPlayQueue(Activity activity) {
        activity.startActivity(new Intent(activity, ActivityPlayQueue.class));
    }

    @Override
    protected int getNavigationBarColor(ColorTheme theme) {
        // The cast needs the active theme to be a DefaultColorTheme.
        return ((DefaultColorTheme) theme).getOverlayColor();
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        // Fragments are added only on first creation, because the fragment manager restores them
        // after recreation and a second add would duplicate them.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, PlayExtraFragment.newInstance(), PlayExtraFragment.class.getName()).replace(R.id.main_fragment_banner, PlayQueueControlFragment.newInstance(), PlayQueueControlFragment.class.getSimpleName()).commitAllowingStateLoss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_play_queue;
    }

    public void refreshQueue() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        // Does nothing while the container holds no PlayExtraFragment, such as before the initial
        // transaction has run.
        if (f instanceof PlayExtraFragment) {
            ((PlayExtraFragment) f).locateCurrent();
        }
    }
}
