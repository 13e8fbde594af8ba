package com.prisario.music.activity.base;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import app.constant.ThemeManager;
import app.data.BackgroundExecutor;
import app.util.ScreenUtils;

import task.queue.TaskQueue;

/**
 * Base of the music screens. A screen gives its layout (getLayoutId) and sets up the inflated
 * views in initView; the current theme is then applied. Data is loaded off the main thread with
 * requestLoad: loadData runs in the background and onDataLoaded gets its result on the main
 * thread.
 */
public abstract class BaseActivity extends BMusicActivity {
    protected boolean isLandscape;
    protected boolean resumed;
    private final TaskQueue taskQueue = new TaskQueue();
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before the layout is chosen, so getLayoutId can pick the landscape variant.
        isLandscape = ScreenUtils.isLandscape(this);
        super.onCreate(savedInstanceState);
    }

    protected abstract int getLayoutId();

    /**
     * Inflates getLayoutId() as the new root view. Also used to rebuild the views later.
     */
    protected View createContentView() {
        rootView = getLayoutInflater().inflate(getLayoutId(), (ViewGroup) findViewById(android.R.id.content), false);
        return rootView;
    }

    @Override
    protected void onContentCreated(Bundle savedInstanceState) {
        initView(rootView, savedInstanceState);
        onContentViewReady();
    }

    protected void initView(View rootView, Bundle savedInstanceState) {
    }

    /**
     * Runs once the views are set up; themes them unless the screen does that itself.
     */
    protected void onContentViewReady() {
        if (shouldAutoApplyTheme()) {
            onUpdateTheme();
        }
    }

    protected boolean shouldAutoApplyTheme() {
        return true;
    }

    protected void onUpdateTheme() {
        applyTheme(ThemeManager.getInstance().getTheme());
    }

    /**
     * Inflates the layout again (it may differ now) and sets it up as on creation.
     */
    protected void reloadView(Bundle savedInstanceState) {
        setContentView(createContentView());
        initView(rootView, savedInstanceState);
        onContentViewReady();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean landscape = ScreenUtils.isLandscape(newConfig);
        if (landscape != isLandscape) {
            isLandscape = landscape;
            onConfigChanged(landscape);
        }
    }

    /**
     * The screen turned between portrait and landscape without being recreated; isLandscape
     * already holds the new value.
     */
    protected void onConfigChanged(boolean landscape) {
    }

    /**
     * The library changed (AudioController.notifyListenersRefresh): the screen loads its data again.
     */
    @Override
    public void onReady() {
        refreshData();
    }

    /**
     * Loads with no parameter.
     */
    public void refreshData() {
        requestLoad(null);
    }

    /**
     * Runs loadData(param) in the background and hands its result to onDataLoaded on the main
     * thread, unless the screen is gone by then.
     */
    protected void requestLoad(Object param) {
        BackgroundExecutor.execute(() -> {
            Object result = loadData(param);
            runOnUiThread(() -> {
                if (!isDestroyed()) {
                    onDataLoaded(param, result);
                }
            });
        });
    }

    protected Object loadData(Object param) {
        return null;
    }

    protected void onDataLoaded(Object param, Object result) {
    }

    /**
     * Runs the task now while the screen is resumed, else once it is. With replace, a queued
     * task of the same tag is dropped first.
     */
    public void addTask(TaskQueue.Task task, boolean replace) {
        if (resumed) {
            task.run();
        } else {
            taskQueue.add(task, replace);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        taskQueue.runAll();
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        taskQueue.clear();
        super.onDestroy();
    }

    /**
     * A hosted fragment was replaced or shown.
     */
    public void onFragmentChanged() {
        updateLocationView();
    }

    public void onFragmentViewCreated() {
        updateLocationView();
    }

    /**
     * Lets the hosted list fragment decide whether the locate-current-song button shows.
     */
    public void updateLocationView() {
    }

    /**
     * Shows or hides a spinner over the screen that blocks it while work runs.
     */
    protected void showProgress(boolean show) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new Dialog(this);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(new ProgressBar(this));
                progressDialog.setCancelable(false);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            if (!isFinishing()) {
                progressDialog.show();
            }
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected void initToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    /**
     * Screens that must stay free of banner ads return false. This build shows no ads.
     */
    protected boolean isBannerAdEnabled() {
        return true;
    }

    /**
     * Screens that must not close on a swipe from the edge return false.
     */
    protected boolean isSwipeBackEnabled() {
        return true;
    }
}
