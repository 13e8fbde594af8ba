/*
 * Shows a vertical list of effect groups below a header built by EffectGroupHeader, and keeps both
 * in step with player and volume changes. initView wires the toolbar, list and layout manager,
 * then builds the presenter, whose header view the adapter needs. It fills the adapter with the
 * factory groups, replays a synthetic state event, registers for volume callbacks and bus events,
 * and starts a reload. loadData returns the factory groups followed by the groups stored in
 * MusicManager. onDataLoaded swaps that list in and scrolls to the current group, and onDestroy
 * removes both registrations.
 */
package com.prisario.music.activity;

import app.util.ColorUtil;
import app.util.DensityUtil;
import app.util.DrawableUtils;
import app.util.StatusBarUtils;
import app.util.ViewUtils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import app.adapter.EffectGroupAdapter;
import app.annotation.EventSubscriber;
import app.bus.EventBus;
import app.empty.EffectGroupHeader;
import app.equalizer.EffectGroupFactory;
import app.equalizer.EqualizerDataHelper;
import app.event.PlayerStateEvent;
import app.data.MusicManager;
import app.musicutil.VolumeController;
import app.theme.ColorTheme;
import app.constant.ThemeManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.EffectGroup;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.recycle.OffsetLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class ActivityEffectGroup extends BaseActivity implements VolumeController.VolumeListener {
    private Toolbar toolbar;

    private RecyclerView recyclerView;
    private View toolbarParent;
    private EffectGroupAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.ItemDecoration itemDecoration;
    private EffectGroupHeader presenter;

    // Fades the toolbar background in over the first third of the toolbar's height of scrolling.
    private void updateToolbarAlpha() {
        int scroll;
        int height = toolbarParent.getHeight() / 3;
        float alpha = 0.0f;
        // A zero height, as before the first layout, skips the division and leaves the background
        // fully transparent. For example, a parent 300px tall gives height 100, so a scroll of 50
        // gives alpha 0.5 and an alpha byte of 127 (255 × 0.5 = 127.5, truncated), and any scroll
        // past 100 gives full opacity.
        if (height > 0 && (scroll = layoutManager.computeVerticalScrollOffset(null)) > 0) {
            alpha = (scroll > height) ? 1.0f : scroll / (float) height;
        }
        toolbarParent.setBackgroundColor(ColorUtils.setAlphaComponent(0xFF1F1F1F, (int) (255 * alpha)));
    }

    /**
     * Starts the screen with no extras, since everything it shows comes from EqualizerDataHelper
     * and MusicManager.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityEffectGroup.class));
    }

    @Override
    public void onVolumeUpdated() {
        // Each volume change reported by VolumeController is passed straight to the header
        // presenter.
        presenter.syncVolume();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Initialised first, before any code below that reads it, including onDataLoaded, which
        // asks it for the current group.
        EqualizerDataHelper.getInstance().initialize(this);
        StatusBarUtils.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        toolbarParent = view.findViewById(R.id.toolbar_parent);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        recyclerView = view.findViewById(R.id.effect_group_recycle_view);
        // The layout manager must be set before the scroll listener fires, because
        // updateToolbarAlpha reads the layoutManager field that this call assigns.
        setupLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateToolbarAlpha();
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        presenter = new EffectGroupHeader(this, recyclerView);
        // The presenter has to exist first, because the adapter is built around the presenter's
        // header view.
        adapter = new EffectGroupAdapter(this, presenter.getHeaderView());
        // Only the factory groups are shown at first; refreshData later replaces them with the
        // factory groups plus the stored ones.
        adapter.setGroups(EffectGroupFactory.createAllGroups(this));
        recyclerView.setAdapter(adapter);
        // Replays a synthetic event carrying the reset, group and enable flags, so the header and
        // usage marks start from the current state. It runs before registering on the bus, without
        // waiting for a real event.
        onEffectGroupChanged(new PlayerStateEvent(PlayerStateEvent.EFFECTS_RESET
                | PlayerStateEvent.GROUP_CHANGED | PlayerStateEvent.ENABLE_CHANGED));
        VolumeController.getInstance().addListener(this);
        EventBus.getInstance().register(this);
        refreshData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_effect_group;
    }

    @Override
    public boolean applyThemeToView(ColorTheme theme, Object tag, View view) {
        // Base text color for the unselected state, shared by the boost, text and select-box
        // branches.
        int n = getResources().getColor(R.color.equalizer_group_text_color);
        // Each recognised tag returns true to mark the view as themed; any other tag falls through
        // to the base class.
        if ("groupBoost".equals(tag)) {
            int w = DensityUtil.dp2px(this, 50);
            int t = DensityUtil.dp2px(this, 1.5f);
            // Builds a selector from two 50dp, 1.5dp-stroke drawables, one stroked in the base
            // color and one in the theme color, both filled with translucent white.
            ViewUtils.setBackground(view, ColorUtil.createSelector(
                    DrawableUtils.createStrokeDrawable(w, t, n, 0x1AFFFFFF),
                    DrawableUtils.createStrokeDrawable(w, t, theme.getThemeColor(), 0x1AFFFFFF), null
            ));
            ((TextView) view).setTextColor(ColorUtil.createSelectedStateList(n, theme.getThemeColor()));
            return true;
        } else if ("groupEffectText".equals(tag)) {
            ((TextView) view).setTextColor(ColorUtil.createSelectedStateList(n, theme.getThemeColor()));
            return true;
        } else if ("groupSeek".equals(tag)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(theme.getThemeColor());
            // The track is half-transparent white and the progress is drawn in the theme color.
            seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(0x80FFFFFF, theme.getThemeColor(), 10));
            return true;
        } else if ("groupSelectBox".equals(tag)) {
            ImageViewCompat.setImageTintList((SelectBox) view,
                    ColorUtil.createSelectedStateList(n, theme.getThemeColor()));
            return true;
        } else if ("effectStroke".equals(tag)) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setStroke(DensityUtil.dp2px(this, 1.5f), theme.getThemeColor());
            drawable.setCornerRadius(DensityUtil.dp2px(this, 10));
            ViewUtils.setBackground(view, drawable);
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    @Override
    protected Object loadData(Object object) {
        List<EffectGroup> list = new ArrayList<>();
        List<EffectGroup> custom = MusicManager.getInstance().getEffectGroups(false);
        // Factory groups are added first, so they always come before the stored groups in the
        // adapter's order.
        list.addAll(EffectGroupFactory.createAllGroups(this));
        list.addAll(custom);
        return list;
    }

    @Override
    public void applyTheme(ColorTheme theme) {
        ThemeManager.getInstance().applyTheme(rootView, this);
        StatusBarUtils.setStatusBarLight(this, false);
    }

    @Override
    protected void onDataLoaded(Object object, Object data) {
        List<EffectGroup> list = (List<EffectGroup>) data;
        adapter.setGroups(list);
        // The position is found with equals against the combined list just set on the adapter.
        int index = list.indexOf(EqualizerDataHelper.getInstance().getCurrentGroup());
        // scrollToPositionWithOffset with 0 puts the current group's top at the top of the list,
        // while the fallback only brings it into view.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(index, 0);
        } else {
            layoutManager.scrollToPosition(index);
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The configuration can change before initView has assigned the list.
        if (recyclerView == null) return;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            if (itemDecoration != null) {
                // Removing and re-adding the same decoration makes RecyclerView recompute item
                // insets for the new column count.
                recyclerView.removeItemDecoration(itemDecoration);
                recyclerView.addItemDecoration(itemDecoration);
            }
            // Landscape uses 5 columns; every other orientation uses 3.
            int spanCount = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 5 : 3;
            ((GridLayoutManager) manager).setSpanCount(spanCount);
        }
    }

    @Override
    protected void onDestroy() {
        // Both registrations are dropped before super.onDestroy, so no volume or bus callback
        // reaches the presenter afterwards.
        VolumeController.getInstance().removeListener(this);
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @EventSubscriber
    public void onEffectGroupChanged(PlayerStateEvent event) {
        presenter.onEffectChanged(event);
        // Usage marks change only with effect or group changes. A list change goes through refreshData,
        // which resets the whole group list.
        if (event.isEffectChanged() || event.isGroupChanged()) {
            adapter.refreshUsage();
        }
        // A list change reloads factory and stored groups through loadData and onDataLoaded.
        if (event.isListChanged()) {
            refreshData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, not only on first creation.
        presenter.syncBoost();
    }

    public void setupLayoutManager() {
        // Does nothing when called before initView has assigned the list.
        if (recyclerView == null) return;
        if (itemDecoration != null) recyclerView.removeItemDecoration(itemDecoration);
        // A new vertical, non-reversed manager replaces any earlier one; updateToolbarAlpha and
        // onDataLoaded read it through the layoutManager field.
        layoutManager = new OffsetLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }
}
