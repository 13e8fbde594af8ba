/*
 * A minimal BaseActivity subclass for tests that fills each hook the base class calls: a layout
 * id, a view set-up that records the root and asks for one load, a load that records its thread
 * name and tags its input, a completion hook that collects results, and a theme hook for one tag.
 */
package com.prisario.music.activity.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import audio.effect.music.equalizer.musicplayer.R;

import app.theme.ColorTheme;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen built on BaseActivity as the app's screens are: a layout, view set-up, one
 * background load and its own colour for the "dialogTitle" tag.
 */
public class SampleScreen extends BaseActivity {
    public View setUpRoot;
    public String loadThread;
    public final List<Object> loaded = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_base_bottom;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        setUpRoot = rootView;
        requestLoad("songs");
    }

    @Override
    protected Object loadData(Object param) {
        loadThread = Thread.currentThread().getName();
        // For the request made in initView, "songs" becomes "songs loaded", which onDataLoaded
        // then adds to loaded.
        return param + " loaded";
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        loaded.add(result);
    }

    @Override
    public boolean applyThemeToView(ColorTheme theme, Object tag, View view) {
        if ("dialogTitle".equals(tag)) {
            ((TextView) view).setTextColor(theme.getTextColor());
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }
}
