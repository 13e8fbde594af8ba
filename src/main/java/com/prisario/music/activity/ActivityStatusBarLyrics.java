/*
 * initView wires two controls straight to MusicPreferences, and the screen keeps no other state.
 * The switch starts from the state ConfigChangeManager reports but writes the preference. The
 * colour row starts from the stored colour, or the first of COLORS when none is stored.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;

import app.adapter.ColorPickerAdapter;
import app.common.MusicPreferences;
import app.config.ConfigChangeManager;

/**
 * Status-bar lyrics: on or off (setting "status_bar_lyrics", which ConfigChangeManager reports)
 * and their colour (setting "status_bar_lyric_color").
 */
public class ActivityStatusBarLyrics extends BaseActivity {

    /**
     * Eight ARGB colours, in the order the row shows them. The first, opaque white, is also the
     * default when no colour is stored.
     */
    private static final int[] COLORS = {0xFFFFFFFF, 0xFFFFDB65, 0xFFFF9800, 0xFFFF5252,
            0xFFE040FB, 0xFF448AFF, 0xFF18FFFF, 0xFF69F0AE};

    private View switchView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityStatusBarLyrics.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_status_bar_lyrics;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.lyric_toolbar);
        toolbar.setTitle(R.string.sbar_lyric);
        toolbar.setNavigationIcon(R.drawable.vector_lyric_back);
        toolbar.setNavigationOnClickListener(v -> finish());
        switchView = findViewById(R.id.sbar_lyric_switch);
        // The view's selected state stands for on or off. Taps land on the whole row around it,
        // set up below.
        switchView.setSelected(ConfigChangeManager.getInstance().getState().isEnabled());
        findViewById(R.id.sbar_lyric_switch_layout).setOnClickListener(v -> {
            // The new value comes from the view's current state, so each tap flips it. The
            // preference is written before the view changes.
            boolean enabled = !switchView.isSelected();
            MusicPreferences.getInstance().putBoolean("status_bar_lyrics", enabled);
            switchView.setSelected(enabled);
        });

        RecyclerView colors = findViewById(R.id.sbar_lyric_colors);
        colors.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        ColorPickerAdapter adapter = new ColorPickerAdapter(this, COLORS);
        adapter.setSelectedColor(MusicPreferences.getInstance().getInt("status_bar_lyric_color", COLORS[0]));
        adapter.setColorClickListener((color, v, position) -> {
            // The clicked colour is stored, then marked as the adapter's selection.
            MusicPreferences.getInstance().putInt("status_bar_lyric_color", color);
            adapter.setSelectedColor(color);
        });
        colors.setAdapter(adapter);
    }
}
