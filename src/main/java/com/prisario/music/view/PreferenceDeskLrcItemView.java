/*
 * Settings row that switches desktop lyrics on or off and shows a lock button for them. Clicks
 * only send requests to DeskLrcManager. The row's views are updated when the manager calls back
 * onLrcVisibilityChanged or onLrcLockChanged, and this listener is registered only while the row
 * is attached. The constructor reads the starting state from MusicPreferences.
 */
package com.prisario.music.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.lyrics.DeskLrcManager;

import audio.effect.music.equalizer.musicplayer.R;

import app.common.MusicPreferences;

import app.permission.OverlayPermissionUtils;

public class PreferenceDeskLrcItemView extends ConstraintLayout implements DeskLrcManager.DeskLrcListener, View.OnClickListener {
    private ImageView checkView;
    private ImageView lockView;

    public PreferenceDeskLrcItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the row's child views into this layout, so the lookups below find them.
        inflate(context, R.layout.preference_desk_lrc_item, this);
        lockView = findViewById(R.id.desk_lrc_lock);
        checkView = findViewById(R.id.checkbox);

        lockView.setOnClickListener(this);
        setOnClickListener(this);

        lockView.setSelected(MusicPreferences.getInstance().isDeskLrcLock());
        setLrcViewShowState(MusicPreferences.getInstance().isShowDesktopLyrics());
    }

    @Override
    public void onLrcVisibilityChanged(boolean isShown) {
        setLrcViewShowState(isShown);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DeskLrcManager.getInstance().addListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.desk_lrc_lock) {
            DeskLrcManager.getInstance().toggleLock();
        } else {
            // The checkbox's selected state mirrors whether lyrics are shown. Enabling needs
            // overlay permission; without it a permission request with code 20 is started and
            // nothing is enabled yet. The cast requires the view's context to be an Activity.
            if (!checkView.isSelected()) {
                if (!OverlayPermissionUtils.canDrawOverlays(getContext())) {
                    OverlayPermissionUtils.requestPermission((Activity) getContext(), this.getResources().getString(R.string.float_window_permission_tip), 20);
                } else {
                    DeskLrcManager.getInstance().setDeskLrcEnabled(true);
                }
            } else {
                DeskLrcManager.getInstance().setDeskLrcEnabled(false);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        DeskLrcManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }


    @Override
    public void onLrcLockChanged(boolean isLock) {
        lockView.setSelected(isLock);
    }

    /**
     * The lock button is only visible while desktop lyrics are shown.
     */
    private void setLrcViewShowState(boolean isShow) {
        if (isShow) {
            checkView.setSelected(true);
            lockView.setVisibility(VISIBLE);
        } else {
            checkView.setSelected(false);
            lockView.setVisibility(GONE);
        }
    }

    /**
     * Turns the feature off when the stored preference says lyrics are shown but overlay
     * permission is not granted.
     */
    public void checkOverlayPermission() {
        if (MusicPreferences.getInstance().isShowDesktopLyrics() && !OverlayPermissionUtils.canDrawOverlays(getContext())) {
            DeskLrcManager.getInstance().setDeskLrcEnabled(false);
        }
    }
}
