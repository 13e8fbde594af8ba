package com.prisario.music.activity;

import android.view.View;
import android.widget.FrameLayout;

import com.prisario.music.activity.base.BaseActivity;

/**
 * An empty screen on the app's base, to host the dialogs under test.
 */
public class HostScreen extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected View createContentView() {
        rootView = new FrameLayout(this);
        return rootView;
    }
}
