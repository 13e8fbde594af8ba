/*
 * Hosts a RateMusicFragment for the music set returned by MusicSetProvider, under a toolbar titled
 * with the set's name and above a banner ad. onInit fetches the set, initView builds the toolbar
 * and adds the fragment, and the options menu is handed to the fragment in the container.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.fragment.RateMusicFragment;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.util.AdBannerHelper;
import com.prisario.music.util.MusicSetProvider;
import app.util.StatusBarUtils;

/**
 * 音乐评分界面
 */
public class ActivityRateMusic extends BaseActivity {
	private Toolbar toolbar; // 标题栏
	private MusicSet musicSet; // 音乐set

	@Override
	protected void initView(View view, Bundle savedInstanceState) {
		StatusBarUtils.applyStatusBarHeight(view.findViewById(R.id.status_bar_space)); // 状态栏的偏移空间
		// 设置标题栏
		toolbar = view.findViewById(R.id.toolbar);
		// A zero inset removes the default gap between the back icon and the title.
		toolbar.setContentInsetStartWithNavigation(0);
		// musicSet must already be non-null here; onInit is the only place that assigns it.
		toolbar.setTitle(musicSet.getName());
		initToolbar(toolbar);
		toolbar.setNavigationIcon(R.drawable.vector_menu_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// 添加内容fragment
		if (getSupportFragmentManager().findFragmentByTag(RateMusicFragment.class.getSimpleName()) == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.main_fragment_container, RateMusicFragment.newInstance(musicSet),
							RateMusicFragment.class.getSimpleName()).commit();
		}
		// banner广告显示
		AdBannerHelper.bindBanner((ViewGroup) findViewById(R.id.main_adv_banner_layout));
	}

	@Override
	protected boolean onInit(Bundle savedInstanceState) {
		musicSet = MusicSetProvider.getMusicSet(this);
		return super.onInit(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_rate_music;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 添加标题栏内容
		RateMusicFragment fragment = (RateMusicFragment) getSupportFragmentManager().findFragmentById(
				R.id.main_fragment_container);
		// The fragment's menu is built here directly; true is returned even when no fragment is
		// found, so the menu is still shown.
		if (fragment != null) {
			fragment.onCreateOptionsMenu(menu, getMenuInflater());
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 处理标题栏item
		RateMusicFragment fragment = (RateMusicFragment) getSupportFragmentManager().findFragmentById(
				R.id.main_fragment_container);
		// Every item is reported as handled, whether or not the fragment acted on it, so the event
		// goes no further.
		if (fragment != null) {
			fragment.onOptionsItemSelected(item);
		}
		return true;
	}
}
