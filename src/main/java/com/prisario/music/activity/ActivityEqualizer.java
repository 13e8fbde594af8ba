/*
 * Equalizer screen that either edits a given effect group or works on the live settings when no
 * group is passed. start puts the group and a flag into the intent, and initView reads them to set
 * the toolbar title and whether the save item shows. It then builds the tempo, effect and
 * equalizer panels, replays an all-flags event so they show current state, and registers the
 * effect panel for volume callbacks and the activity on the bus. Each bus event fans out to all
 * three panels. Touches are offered to the equalizer panel's swipe detector before normal
 * dispatch.
 */
package com.prisario.music.activity;

import app.util.ColorUtil;
import app.util.StatusBarUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;

import audio.effect.music.equalizer.musicplayer.R;

import app.annotation.EventSubscriber;
import app.bus.EventBus;
import app.common.DialogBuilders;
import app.common.PlaybackUtils;
import app.dialog.BaseDialog;
import app.dialog.CustomDialog;
import app.empty.EqualizerEffectPanel;
import app.empty.EqualizerPanel;
import app.empty.EqualizerTempoPanel;
import app.empty.TempoSwipeDetector;
import app.equalizer.EffectGroupDialogs;
import app.equalizer.EqualizerDataHelper;
import app.event.PlayerStateEvent;
import app.musicutil.VolumeController;
import app.theme.ColorTheme;
import app.constant.ThemeManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.EffectGroup;

public class ActivityEqualizer extends BaseActivity implements Toolbar.OnMenuItemClickListener {
    private Toolbar toolbar;

    private EffectGroup effectGroup;
    /**
     * Defaults to true, which also applies when the intent lacks the extra.
     */
    private boolean showNewGroupAfterSaved = true;
    private EqualizerPanel equalizerPanel;

    private EqualizerTempoPanel tempoPanel;
    private EqualizerEffectPanel effectPanel;
    private TempoSwipeDetector touchHandler;
    private NestedScrollView scrollView;


    public static void start(Context context, EffectGroup group, boolean showNewGroup) {
        Intent intent = new Intent(context, ActivityEqualizer.class);
        // group may be null, which opens the screen on the live settings instead of a saved group.
        intent.putExtra("effectGroup", group);
        intent.putExtra("showNewGroupAfterSaved", showNewGroup);
        context.startActivity(intent);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            effectGroup = intent.getParcelableExtra("effectGroup");
            showNewGroupAfterSaved = intent.getBooleanExtra("showNewGroupAfterSaved", true);
        }
        StatusBarUtils.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        // Shows the group's name when editing one, otherwise the generic equalizer title.
        toolbar.setTitle(effectGroup != null ? effectGroup.getName() : getString(R.string.equalizer_title));
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_equalizer);
        toolbar.setOnMenuItemClickListener(this);
        // Save starts visible only when no group is being edited; onEffectGroupChanged reveals it
        // once any effect changes.
        toolbar.getMenu().findItem(R.id.menu_save).setVisible(effectGroup == null);

        scrollView = findViewById(R.id.equalizer_nested);
        tempoPanel = new EqualizerTempoPanel(this);
        effectPanel = new EqualizerEffectPanel(this);
        equalizerPanel = new EqualizerPanel(this);
        // Must be set before any touch arrives, because dispatchTouchEvent calls it without a null
        // check.
        touchHandler = equalizerPanel.getEffectHelper();

        // Refreshes every panel with all flags set, so they show the current state before any real
        // event.
        onEffectGroupChanged(new PlayerStateEvent(PlayerStateEvent.FLAG_ALL));
        // The effect panel, not the activity, listens for volume changes; onDestroy removes that
        // same instance.
        VolumeController.getInstance().addListener(this.effectPanel);

        EventBus.getInstance().register(this);
        // This must run after the panels exist, because the override forwards the state to
        // equalizerPanel and effectPanel.
        onConfigChanged(isLandscape);
        // Runs only on a fresh start, not when the activity is recreated from saved state.
        if (savedInstanceState == null) {
            PlaybackUtils.checkEqualizerState(this, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_equalizer;
    }

    @Override
    protected boolean onInit(Bundle savedInstanceState) {
        // Runs before super.onInit, so the helper is ready before the base class continues its
        // set-up.
        EqualizerDataHelper.getInstance().initialize(this);
        return super.onInit(savedInstanceState);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the swipe detector consumes the event, normal dispatch is skipped entirely, so
        // child views never see it.
        return touchHandler.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    public void applyTheme(ColorTheme theme) {
        // Tagged image buttons and text are white while enabled and take this color when disabled.
        int disableColor = getResources().getColor(R.color.equalizer_disable_color);
        ThemeManager.getInstance().applyTheme(rootView, theme, (theme1, tag, view) -> {
            if ("equalizerImageButton".equals(tag)) {
                ImageViewCompat.setImageTintList((ImageView) view,
                        ColorUtil.createDisabledColorList(0xFFFFFFFF, disableColor));
            } else if ("equalizerText".equals(tag)) {
                ((TextView) view).setTextColor(ColorUtil.createDisabledColorList(0xFFFFFFFF, disableColor));
            } else {
                // Any other tag is reported as unhandled.
                return false;
            }
            return true;
        });
    }

    @Override
    protected void onConfigChanged(boolean refreshing) {
        super.onConfigChanged(refreshing);
        // The flag arrives as isLandscape from initView and sets both the seek-group expansion and
        // the effect bar height.
        equalizerPanel.setSeekGroupExpanded(refreshing);
        effectPanel.updateBarHeight(refreshing);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
        VolumeController.getInstance().removeListener(effectPanel);
    }

    @EventSubscriber
    public void onEffectGroupChanged(PlayerStateEvent event) {
        equalizerPanel.onEffectChanged(event);
        effectPanel.refresh(event);
        tempoPanel.refresh(event);
        // This shows save even when an existing group is being edited, where the save item first
        // started hidden.
        if (event.isEffectChanged()) {
            toolbar.getMenu().findItem(R.id.menu_save).setVisible(true);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_reset) {
            CustomDialog.CustomDialogParams params = DialogBuilders.createDialog(this);
            params.title = getString(R.string.reset);
            params.message = getString(R.string.reset_msg);
            params.negativeText = getString(R.string.cancel);
            params.positiveText = getString(R.string.ok);
            params.positiveListener = (DialogInterface.OnClickListener) (dialog, which) -> {
                // Closes every open dialog before resetting the default group with the application
                // context.
                BaseDialog.dismissAll();
                EqualizerDataHelper.getInstance().initDefaultGroup(getApplicationContext());
            };
            CustomDialog.showDialog(this, params);
        } else if (menuItem.getItemId() == R.id.menu_save) {
            if (effectGroup != null) {
                // An existing group goes to the modify dialog; otherwise the save dialog gets the
                // flag taken from the intent.
                EffectGroupDialogs.showModifyDialog(this, effectGroup);
            } else {
                EffectGroupDialogs.showSaveDialog(this, showNewGroupAfterSaved);
            }
        }
        // Every item is reported as handled, including ones neither branch matches.
        return true;
    }

    public void setScrollEnabled(boolean enabled) {
        // Passing true stops the scroll view and its ancestors from intercepting touches from its
        // children, so a drag on a child is not taken over as scrolling.
        scrollView.requestDisallowInterceptTouchEvent(!enabled);
    }
}
