/*
 * Lets the user preview and pick a music theme: a banner pager and a thumbnail list show the same
 * theme list from the theme provider and are kept in step. Every page selection, from a swipe or a
 * thumbnail tap, highlights that thumbnail, restyles the root view and status bar with that theme
 * and replays the title animation. The start button saves the highlighted theme and then, like
 * back, reopens ActivityMusicPlay with a copy of the launching intent and ends this screen. The
 * banner is started on resume, stopped on pause, and destroyed on destroy or before a
 * configuration reload.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnPageChangeListener;

import adapter.ThemeBannerAdapter;
import adapter.ThemeListAdapter;

import skin.OverlayDrawable;
import app.constant.ThemeManager;
import app.theme.ColorTheme;

import java.util.List;

import listener.ItemClickListener;

import app.res.DrawableLoader;

import theme.MusicTheme;
import theme.MusicThemeProvider;

import app.util.DensityUtil;
import app.util.DrawableUtils;
import util.IntentUtil;
import app.util.ScreenUtils;
import app.util.StatusBarUtils;
import app.util.ViewUtils;

public class ActivityThemeGuide extends BaseActivity implements OnPageChangeListener, ItemClickListener<MusicTheme>, View.OnClickListener {
    private TextView titleView;
    private Animation titleAnimation;
    private RecyclerView recyclerView;
    private List<MusicTheme> themes;
    private Banner<MusicTheme, ThemeBannerAdapter> banner;
    private ThemeBannerAdapter bannerAdapter;
    private ThemeListAdapter themeListAdapter;
    /**
     * Survives reloadView, so a rebuilt screen reopens on the theme last shown; starts at 0.
     */
    private int currentPosition;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme_guide;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Passing 0 for both resources turns off the transition animation for this screen.
        overridePendingTransition(0, 0);
        StatusBarUtils.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        view.findViewById(R.id.theme_start).setOnClickListener(this);
        titleView = view.findViewById(R.id.theme_title);
        titleAnimation = AnimationUtils.loadAnimation(this, R.anim.theme_title_translate);
        themes = ((MusicThemeProvider) ThemeManager.getInstance().getThemeProvider()).getThemes();
        banner = view.findViewById(R.id.theme_view_pager);
        bannerAdapter = new ThemeBannerAdapter(themes);
        banner.setAdapter(bannerAdapter);
        banner.setCurrentItem(currentPosition);
        banner.addOnPageChangeListener(this);
        recyclerView = view.findViewById(R.id.theme_recycle_view);
        LinearLayoutManager rv;
        // GridLayoutManager extends LinearLayoutManager, so rv can hold either: a grid of 8
        // columns on tablets or 6 on phones in landscape, otherwise a single horizontal row.
        if (isLandscape) {
            rv = new GridLayoutManager(this, ScreenUtils.isTablet(this) ? 8 : 6);
        } else {
            rv = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        }
        recyclerView.setLayoutManager(rv);
        themeListAdapter = new ThemeListAdapter(this, themes);
        themeListAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(themeListAdapter);
        // The page listener is added after setCurrentItem, so the first theme is applied by
        // calling onPageSelected directly; it needs recyclerView and themeListAdapter, which is
        // why it runs last.
        onPageSelected(currentPosition);
    }

    @Override
    protected void onConfigChanged(boolean configChange) {
        // The old banner is destroyed before reloadView builds a new one; the new one is started
        // here only when already resumed, because onResume will not run again for it.
        if (banner != null)
            banner.destroy();
        reloadView(new Bundle());
        if (resumed) {
            if (banner != null)
                banner.start();
        }
    }

    @Override
    protected boolean shouldAutoApplyTheme() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Copying the launching intent carries its extras back to the player screen.
        Intent intent = IntentUtil.copyIntent(getIntent());
        intent.setClass(this, ActivityMusicPlay.class);
        startActivity(intent);
        AndroidUtil.end(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.theme_start) {
            // onPageSelected keeps the highlighted thumbnail equal to the banner page, so this
            // saves the theme currently previewed.
            ThemeManager.getInstance().setTheme(themes.get(themeListAdapter.getSelectedPosition()));
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (banner != null)
            banner.destroy();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // position comes from the banner or the list, both built on themes, so it indexes the same
        // list.
        MusicTheme themeItem = themes.get(position);
        recyclerView.smoothScrollToPosition(position);
        themeListAdapter.setSelectedPosition(position);
        StatusBarUtils.setStatusBarLight(this, themeItem.isLightTheme());
        ThemeManager.getInstance().applyTheme(rootView, themeItem, this);
        titleView.setText(themeItem.getTitle());
        // Clearing first makes the title animation restart on every page change, even while the
        // previous run is still in progress.
        titleView.clearAnimation();
        titleView.startAnimation(titleAnimation);
        this.currentPosition = position;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (banner != null)
            banner.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (banner != null)
            banner.start();
    }

    @Override
    public void applyTheme(ColorTheme holder) {
    }

    @Override
    public void onItemClick(MusicTheme item, View view, int position) {
        // Moving the banner fires onPageSelected, which does the restyling; stopping the banner
        // keeps the tapped theme on screen instead of auto-advancing.
        banner.setCurrentItem(position);
        banner.stop();
    }

    @Override
    public boolean applyThemeToView(ColorTheme holder, Object type, View view) {
        // Views are matched by their tag value: the overlay follows light or dark, the start
        // button becomes a ripple pill, and the background image gets a 0x66000000 tint; any other
        // tag goes to the base class.
        if ("themeOverlay".equals(type)) {
            ViewUtils.setOverlay(view, holder.isLightTheme());
            return true;
        } else if ("themeStartButton".equals(type)) {
            int r = DensityUtil.dp2px(this, 100);
            // The 100dp radius rounds the button fully at typical heights; the ripple is a faint
            // black on light themes and a faint white on dark ones.
            ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(((MusicTheme) holder).getThemeColor(), holder.isLightTheme() ? 0x0D000000 : 0x1AFFFFFF, r));
            ((TextView) view).setTextColor(((MusicTheme) holder).getTextColor());
            return true;
        } else if ("activityBackgroundColor".equals(type)) {
            OverlayDrawable drawable = new OverlayDrawable(DrawableLoader.getDrawable(this, ((MusicTheme) holder).getBackgroundResId()));
            drawable.setOverlayColor(0x66000000);
            view.setBackground(drawable);
            return true;
        }
        return super.applyThemeToView(holder, type, view);
    }
}
