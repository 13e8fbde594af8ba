package com.prisario.base.activity;

import android.app.Application;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen. onCreate runs the steps in a fixed order: the application is attached,
 * onInit may stop the start (true finishes the screen before any view is built), the content view
 * is created and set, onContentCreated sets it up, the player is bound and onPostInit ends the
 * set-up.
 */
public abstract class BActivity extends AppCompatActivity {
    protected View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachApplication(getApplication());
        if (onInit(savedInstanceState)) {
            finish();
            return;
        }
        rootView = createContentView();
        setContentView(rootView);
        onContentCreated(savedInstanceState);
        onBindPlayer();
        onPostInit(savedInstanceState);
    }

    /**
     * Runs before any view exists. Returning true means the screen has nothing more to show.
     */
    protected boolean onInit(Bundle savedInstanceState) {
        return false;
    }

    protected abstract View createContentView();

    protected void onContentCreated(Bundle savedInstanceState) {
    }

    /**
     * Whether the screen was started as the launcher entry, which does its own start-up work.
     */
    protected boolean isFromLauncher() {
        return false;
    }

    protected void onBindPlayer() {
    }

    protected void onPostInit(Bundle savedInstanceState) {
    }

    /**
     * Called on every creation, before onInit.
     */
    public void attachApplication(Application application) {
    }

    /**
     * Whether the screen styles the status bar to its theme.
     */
    protected boolean isStatusBarEnabled() {
        return true;
    }
}
