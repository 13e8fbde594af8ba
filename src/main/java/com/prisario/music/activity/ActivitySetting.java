/*
 * Builds the settings screen from nine preference pages held in settingItems, and passes theme
 * changes, item-change events and restart, resume and destroy callbacks on to each page in list
 * order. The scroll position is saved as a fraction of the content height in onSaveInstanceState
 * and restored in initView once layout has run. Request code 11 ties the Bluetooth permission flow
 * together. A denial shows an app-settings dialog, and a later activity result with that code and
 * granted permissions broadcasts a SettingChangedEvent to the pages through onItemChanged.
 */
package com.prisario.music.activity;

import app.util.StatusBarUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;

import app.theme.ColorTheme;

import app.common.DialogBuilders;

import m8.PermissionChecker;

import app.dialog.CustomDialog;

import preference.AboutPage;
import preference.BasePreferencePage;
import preference.FolderSettingsPage;
import preference.GeneralSettingsPage;
import preference.LockScreenPage;
import preference.NotificationSettingsPage;
import preference.PlaylistSettingsPage;
import preference.ReplayGainPage;
import preference.StatusBarLyricsPage;
import preference.ThemeSettingsPage;

import java.util.ArrayList;
import java.util.List;

import u5.SettingChangedEvent;

public class ActivitySetting extends BaseActivity {

    private ScrollView scrollView;
    /**
     * Pages are notified in the order they are added in initView.
     */
    private final List<BasePreferencePage> settingItems = new ArrayList<>();

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar mToolbar = rootView.findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.vector_menu_back);
        mToolbar.setTitle(R.string.settings);
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());
        mToolbar.inflateMenu(R.menu.menu_activity_setting);

        // Clearing first keeps the page list from holding duplicates if initView runs more than
        // once on this instance.
        settingItems.clear();
        settingItems.add(new GeneralSettingsPage(this));
        settingItems.add(new StatusBarLyricsPage(this));
        settingItems.add(new FolderSettingsPage(this));
        settingItems.add(new LockScreenPage(this));
        settingItems.add(new NotificationSettingsPage(this));
        settingItems.add(new AboutPage(this));
        settingItems.add(new PlaylistSettingsPage(this));
        settingItems.add(new ReplayGainPage(this));
        settingItems.add(new ThemeSettingsPage(this));

        scrollView = findViewById(R.id.setting_scroll_view);
        if (savedInstanceState != null) {
            // Restore the scroll position saved as a fraction of the content height
            float scrollPercent = savedInstanceState.getFloat("scrollPercent", 0);
            // Posted so that it runs after layout. Before layout, both heights can still be 0 and
            // the computed offset would be wrong.
            scrollView.post(() -> {
                int scrollHeight = scrollView.getHeight();
                int childHeight = scrollView.getChildAt(0).getHeight();
                // The saved fraction marks the bottom edge of the viewport, so the viewport height
                // is subtracted to get the top. With 0.5, content 2800 and viewport 800, this
                // scrolls to 0.5*2800-800 = 600.
                scrollView.scrollTo(0, (int) (scrollPercent * childHeight - scrollHeight));
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public boolean applyThemeToView(ColorTheme colorTheme, Object key, View view) {
        // Summary text gets one fixed ARGB color for light themes and another for dark ones.
        // Returning true keeps the base class from also styling this view.
        if ("settingSummary".equals(key)) {
            ((TextView) view).setTextColor(colorTheme.isLightTheme() ? 0x8A000000 : 0xB3FFFFFF);
            return true;
        }
        return super.applyThemeToView(colorTheme, key, view);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only request code 11 is handled; denials for other codes are ignored. The same code is
        // checked in onActivityResult.
        if (requestCode == 11) {
            CustomDialog.CustomDialogParams params = DialogBuilders.createDialog(this);
            params.message = getString(R.string.permission_bluetooth_connect_ask_again);
            // The settings dialog is given request code 11 and the Bluetooth message set on the
            // params just above.
            new com.lb.library.permission.AppSettingsDialog.Builder(this)
                    .setParams(params)
                    .setRequestCode(requestCode)
                    .build()
                    .show();
        }
    }

    @Override
    public void applyTheme(ColorTheme colorTheme) {
        // The base theme is applied first, then each page in list order.
        super.applyTheme(colorTheme);
        for (BasePreferencePage item : settingItems) {
            item.applyTheme(colorTheme);
        }
    }

    @Override
    public void onItemChanged(Object object) {
        // Every page receives every object, and each page decides for itself whether the event
        // concerns it.
        super.onItemChanged(object);
        for (BasePreferencePage item : settingItems) {
            item.onEvent(object);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Fires only for request code 11 and only when the Bluetooth permissions are now granted.
        // The empty SettingChangedEvent lets the pages re-read their state.
        if (11 == requestCode
                && PermissionChecker.hasPermissions(this, GeneralSettingsPage.BLUETOOTH_PERMISSIONS)) {
            onItemChanged(new SettingChangedEvent());
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (BasePreferencePage item : settingItems) {
            item.onDestroy();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        for (BasePreferencePage item : settingItems) {
            item.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (BasePreferencePage item : settingItems) {
            item.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // scrollView is null if state is saved before initView has run, and then nothing is
        // stored.
        if (scrollView != null) {
            int scrollY = scrollView.getScrollY();
            int height = scrollView.getHeight();
            int childHeight = scrollView.getChildAt(0).getHeight();
            // Guards the division; with zero content height no fraction is saved, and the restore
            // falls back to its default of 0.
            if (childHeight > 0) {
                // Stores the bottom edge as a fraction: scrollY 600, height 800 and content 2800
                // give (600+800)/2800 = 0.5.
                float scrollPercent = (float) (scrollY + height) / (float) childHeight;
                outState.putFloat("scrollPercent", scrollPercent);
            }
        }
    }
}
