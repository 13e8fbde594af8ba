/*
 * Warning screen shown before drive mode while the drive warning preference is set. Confirm clears
 * that preference, closes this screen and opens ActivityDriveMode, so later calls to
 * ActivityDriveMode.start skip the warning; cancel just goes back. Theming is done by a local
 * listener in applyTheme rather than by the activity's own applyThemeToView.
 */
package com.prisario.music.activity;

import app.util.DensityUtil;
import app.util.DrawableUtils;
import app.util.StatusBarUtils;
import app.util.ViewUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import app.theme.ColorTheme;
import app.theme.SkinApplyListener;
import app.constant.ThemeManager;

import app.common.MusicPreferences;

public class ActivityDriveRemind extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        TextView cancelView = view.findViewById(R.id.drive_warning_cancel);
        TextView confirmView = view.findViewById(R.id.drive_warning_confirm);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drive_remind;
    }

    /**
     * super.applyTheme is not called, so only the status bar and the listener below style this
     * screen.
     */
    @Override
    public void applyTheme(ColorTheme theme) {
        StatusBarUtils.setStatusBarLight(this, theme.isLightTheme());
        ThemeManager.getInstance().applyTheme(rootView, new SkinApplyListener() {
            @Override
            public boolean applyThemeToView(ColorTheme theme, Object object, View view) {
                // Only the cancelButton and confirmButton tags are styled and return true; any
                // other tag returns false.
                if (object.equals("cancelButton")) {
                    ViewUtils.setBackground(view, DrawableUtils.createStrokeDrawable(
                            DensityUtil.dp2px(view.getContext(), 100), DensityUtil.dp2px(view.getContext(), 2), theme.getThemeColor(), theme.getBackgroundColor()));
                    ((TextView) view).setTextColor(theme.getThemeColor());
                } else if (object.equals("confirmButton")) {
                    int radius = DensityUtil.dp2px(view.getContext(), 100);
                    ViewUtils.setBackground(view, DrawableUtils.createRoundSelector(
                            theme.getThemeColor(), theme.getBackgroundColor(), radius));
                } else {
                    return false;
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drive_warning_confirm:
                // The flag is cleared before drive mode starts, so ActivityDriveMode.start goes
                // straight to the player from now on.
                MusicPreferences.getInstance().setDriveWarning(false);
                finish();
                AndroidUtil.start(this, ActivityDriveMode.class);
                break;
            case R.id.drive_warning_cancel:
                onBackPressed();
                break;
        }
    }
}
