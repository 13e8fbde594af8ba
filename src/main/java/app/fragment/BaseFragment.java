package app.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prisario.music.activity.base.BaseActivity;

import app.data.BackgroundExecutor;
import app.util.MainHandler;
import app.util.ScreenUtils;

import task.queue.TaskQueue;

/**
 * Base of the screen fragments. A fragment gives its layout (getLayoutId) and sets up the inflated
 * views in initView. reloadData runs loadData in the background and hands its result to
 * onLoadFinished on the main thread while the view still exists.
 */
public abstract class BaseFragment<A extends BaseActivity> extends Fragment {
    protected A activity;
    protected View rootView;
    protected boolean isLandscape;
    private final TaskQueue taskQueue = new TaskQueue();
    private boolean resumed;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (A) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isLandscape = ScreenUtils.isLandscape(inflater.getContext());
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView(rootView, inflater, savedInstanceState);
        return rootView;
    }

    protected abstract int getLayoutId();

    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
    }

    public void reloadData() {
        BackgroundExecutor.execute(() -> {
            Object result = loadData(null);
            MainHandler.getInstance().post(() -> {
                if (rootView != null && !isHostDestroyed()) {
                    onLoadFinished(null, result);
                }
            });
        });
    }

    protected Object loadData(Object param) {
        return null;
    }

    protected void onLoadFinished(Object param, Object result) {
    }

    /**
     * Runs the task now while the fragment is resumed, else once it is. With replace, a queued
     * task of the same tag is dropped first.
     */
    public void runTask(TaskQueue.Task task, boolean replace) {
        if (resumed) {
            task.run();
        } else {
            taskQueue.add(task, replace);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        taskQueue.runAll();
        if (!isHidden()) {
            onUserVisible(true);
        }
    }

    @Override
    public void onPause() {
        resumed = false;
        onUserVisible(false);
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onUserVisible(!hidden);
    }

    protected void onUserVisible(boolean isVisibleToUser) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isLandscape = ScreenUtils.isLandscape(newConfig);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    /**
     * Leaves this screen as the back key would.
     */
    public void goBack() {
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    public FragmentManager getHostFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    public boolean isHostDestroyed() {
        return activity == null || activity.isDestroyed();
    }
}
