/*
 * Shows the songs of one MusicSet passed as a Parcelable Intent extra, placing a center list
 * fragment and two control fragments around a sliding-up panel. initView closes the screen when
 * the extra is missing, adds the fragments only on first creation and applies the current theme.
 * Back first tries to collapse the panel, and updateLocationView lets the center fragment handle
 * the location view after a post to the root view.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.base.ThemedMusicFragment;
import app.util.ViewUtils;

import album.fragment.AlbumDetailFragment;
import album.fragment.AlbumMusicFragment;
import album.fragment.BottomControlFragment;
import album.fragment.MainControlFragment;
import album.fragment.PlaylistMusicFragment;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.PanelSlideListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import app.theme.ColorTheme;
import app.constant.ThemeManager;

/**
 * 音乐集合详情页
 * 用于显示某个音乐集合中的音乐列表
 */
public class ActivityPlaylistMusic extends BaseActivity {

    private RecyclerLocationView locationView;
    private SlidingUpPanelLayout slidingPanel;

    /**
     * 启动音乐集合详情页
     *
     * @param context 上下文
     * @param set     音乐集合
     */
    public static void start(Context context, MusicSet set) {
        Intent intent = new Intent(context, ActivityPlaylistMusic.class);
        intent.putExtra("KEY_MUSIC_SET", set);
        context.startActivity(intent);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // 从 Intent 获取传递的音乐集合
        MusicSet set = getIntent().getParcelableExtra("KEY_MUSIC_SET");
        // Without the extra there is nothing to show, so the screen closes before any view is
        // touched.
        if (set == null) {
            finish(); // 没有集合信息时关闭页面
            return;
        }

        // 滑动布局配置
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        slidingPanel.addPanelSlideListener(new PanelSlideListener(slidingPanel));

        // 状态栏适配
        ViewUtils.setupFragmentContainer(view, R.id.main_fragment_container);

        // 列表定位视图
        locationView = findViewById(R.id.recyclerview_location);
        // The location view stays hidden until the posted work in updateLocationView lets the
        // center fragment decide.
        locationView.setAllowShown(false);
        updateLocationView();

        // 仅在首次创建时添加 fragment
        if (savedInstanceState == null) {
            // ID 为 -6 的集合使用详情 fragment
            boolean isAlbumDetail = set.getId() == -6;
            // replace keeps one fragment per container; when the screen is rebuilt the
            // FragmentManager restores them, which is why this block is skipped then.
            Fragment centerFragment = isAlbumDetail
                    ? AlbumDetailFragment.newInstance(set)
                    : AlbumMusicFragment.newInstance(set);

            // 设置各个fragment的显示
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_fragment_container, centerFragment, (isAlbumDetail ? AlbumDetailFragment.class : PlaylistMusicFragment.class).getSimpleName())
                    .replace(R.id.main_fragment_banner, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, BottomControlFragment.newInstance(), BottomControlFragment.class.getSimpleName())
                    .commit();
        }

        // 应用主题
        applyTheme(ThemeManager.getInstance().getTheme());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist_music;
    }

    @Override
    public void onBackPressed() {
        // 如果滑动面板已展开，则收起；否则执行默认返回
        if (!slidingPanel.collapseIfExpanded()) {
            super.onBackPressed();
        }
    }

    @Override
    protected int getNavigationBarColor(ColorTheme colorTheme) {
        // Requires the theme to be a DefaultColorTheme, or the cast fails.
        return ((DefaultColorTheme) colorTheme).getOverlayColor();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void updateLocationView() {
        if (rootView != null) {
            // Posted so the lookup runs later on the main thread; nothing happens while rootView
            // is null, and a found fragment must be a ThemedMusicFragment for the cast.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                    if (fragment != null) {
                        ((ThemedMusicFragment) fragment).disableLocationView(locationView);
                    } else {
                        // With no center fragment the location view stays hidden.
                        locationView.setAllowShown(false);
                    }
                }
            });
        }
    }
}
