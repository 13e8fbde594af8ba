/*
 * A back-to-top button for a RecyclerView. It listens to the list's scrolling and shows itself
 * only when the list can scroll and a linear layout has reached position 25 or later. It fades out
 * three seconds after the last full update, and a click jumps to the first item. allowShown lets
 * the owner keep it hidden.
 */
package com.prisario.music.view.index;

import utils.AnimationEndListener;
import app.util.LogUtil;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerBackTopView extends AppCompatImageView implements View.OnClickListener {
	// 停止滚动一段时间后 view消失
	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			// A button that is not visible is left as it is, so the fade plays only on a shown
			// button.
			if (getVisibility() == View.VISIBLE) {
				RecyclerBackTopView.this.startAnimation(fadeAnimation);
			}
		}
	};
	private RecyclerView recyclerView;
	private boolean allowShown = true;
	private long lastScrollTime = 0;
	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			// 控制view频繁处理
			long currentTime = SystemClock.elapsedRealtime();
			// Within 100 ms of the last full update only the hide check runs, so the button can
			// still disappear but the 3 s timer is not restarted. Example: callbacks at 0, 40 and
			// 120 ms give full updates at 0 and 120 only.
			if (currentTime - lastScrollTime >= 100) { //ms
				updateVisibility();
				lastScrollTime = currentTime;
			} else {
				hideIfNotScrollable();
			}
		}
	};
	/**
	 * Fades alpha from 1 to 0; the end listener set in the constructor then sets GONE, so the
	 * button does not stay behind as a transparent view.
	 */
	private Animation fadeAnimation = new AlphaAnimation(1, 0f);

	public RecyclerBackTopView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecyclerBackTopView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		fadeAnimation.setDuration(100);
		fadeAnimation.setAnimationListener(new AnimationEndListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(View.GONE);
			}
		});
		setOnClickListener(this);
	}

	private void hideIfNotScrollable() {
		boolean shown = allowShown && isRecyclerViewScrollable();
		if (!shown) {
			clearAnimation();
			setVisibility(View.GONE);
			removeCallbacks(hideRunnable);
		}
	}

	// anim 设置show
	private void updateVisibility() {
		boolean shown = allowShown && isRecyclerViewScrollable();
		if (LogUtil.DEBUG)
			Log.e("RecyclerBackTopView", "checkViewShown :" + allowShown + " isRecyclerViewCanScroll:" + isRecyclerViewScrollable());
		// Stops any running fade before the new visibility is set.
		clearAnimation();
		if (shown) { // 显示view
			setVisibility(View.VISIBLE);
			// 延时设置消失
			removeCallbacks(hideRunnable);
			postDelayed(hideRunnable, 3000);
		} else {
			setVisibility(View.GONE);
			removeCallbacks(hideRunnable);
		}
	}

	private boolean isRecyclerViewScrollable() {
		if (recyclerView == null) {
			return false;
		}
		boolean canScroll = recyclerView.canScrollVertically(-1) || recyclerView.canScrollVertically(1);
		if (!canScroll) {
			return false;
		}
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager instanceof LinearLayoutManager) {
			int lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
			// Example: with the last visible item at 20 the button stays hidden. Once position 25
			// or later is visible, it can show.
			if (lastVisibleItem < 25)
				return false;
			return true;
		}
		// Layout managers other than LinearLayoutManager never show the button.
		return false;
	}

	@Override
	public void onClick(View v) {
		if (allowShown && recyclerView != null) {
			recyclerView.scrollToPosition(0);
			removeCallbacks(hideRunnable);
			// Starts the fade at once instead of after the 3 s delay.
			hideRunnable.run();
		}
	}

	public void setRecyclerView(RecyclerView recyclerView) {
		// The old list's listener is removed first, so only one list drives this view.
		if (this.recyclerView != null) {
			this.recyclerView.removeOnScrollListener(scrollListener);
		}
		this.recyclerView = recyclerView;
		if (recyclerView != null) {
			recyclerView.addOnScrollListener(scrollListener);
		}
	}

	public void setAllowShown(boolean allowShown) {
		if (this.allowShown != allowShown) {
			this.allowShown = allowShown;
			// Turning showing off hides the button at once. Turning it back on waits for the next
			// scroll to show it.
			hideIfNotScrollable();
		}
	}
}
