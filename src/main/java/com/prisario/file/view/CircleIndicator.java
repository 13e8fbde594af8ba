/*
 * Draws one dot per page of a ViewPager in a centred horizontal row and moves the highlight to the
 * selected page. The constructor calls init, which reads the XML attributes and loads two
 * animators; setViewPager then builds the dots and registers this view as the pager's page
 * listener. The same two Animator instances are reused for every dot, so each animation is ended
 * before it is retargeted. Page events are passed on to an optional listener, which
 * setOnPageChangeListener only accepts after setViewPager.
 */
package com.prisario.file.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.module.indicator.IndicatorAnimators;
import app.module.indicator.IndicatorDrawables;
import app.module.indicator.IndicatorStyleable;

public class CircleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

	private int selectedAnimatorId = IndicatorAnimators.defaultAnimator;
	private int unselectedAnimatorId = -1;

	private int selectedDrawableId;
	private int unselectedDrawableId;

	private int itemMargin;
	private int itemWidth;
	private int itemHeight;

	private ViewPager viewPager;
	private int currentPosition = 0;
	private Animator selectedAnimator;
	private Animator unselectedAnimator;
	private ViewPager.OnPageChangeListener pageChangeListener;

	public CircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		selectedDrawableId = IndicatorDrawables.defaultDot;
		unselectedDrawableId = IndicatorDrawables.defaultDot;
		init(context, attrs);
	}

	/**
	 * Ending a running animator snaps its previous target to the final values before the animator
	 * moves to the new dot. Each dot gets itemMargin on both sides, so two neighbouring dots sit 2
	 * * itemMargin apart.
	 */
	private void addIndicator(@DrawableRes int drawableRes, Animator animator) {
		if (animator.isRunning())
			animator.end();

		int widthPixel = itemWidth;
		int heightPixel = itemHeight;

		View indicator = new View(getContext());
		indicator.setBackgroundResource(drawableRes);
		addView(indicator, widthPixel, heightPixel);
		LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
		lp.rightMargin = lp.leftMargin = itemMargin;
		indicator.setLayoutParams(lp);

		animator.setTarget(indicator);
		animator.start();
	}

	/**
	 * The old dots are removed first, so calling this again rebuilds the row. With a count of zero
	 * the row stays empty. Otherwise the first dot gets the selected drawable and the rest get the
	 * unselected one.
	 */
	private void createIndicators(ViewPager viewpager) {
		this.removeAllViews();
		PagerAdapter adapter = viewpager.getAdapter();
		int count = adapter.getCount();
		if (count <= 0) {
			return;
		}

		addIndicator(selectedDrawableId, selectedAnimator);
		for (int i = 1; i < count; i++) {
			addIndicator(unselectedDrawableId, unselectedAnimator);
		}
	}

	/**
	 * A value of -1 marks an attribute that was left out, and the lines after the block replace it
	 * with 8dp, 8dp or 5dp. These replacements only happen when the value is -1.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, IndicatorStyleable.circleIndicator);

			itemWidth = typedArray.getDimensionPixelSize(IndicatorStyleable.width, -1);
			itemHeight = typedArray.getDimensionPixelSize(IndicatorStyleable.height, -1);
			itemMargin = typedArray.getDimensionPixelSize(IndicatorStyleable.margin, -1);
			selectedAnimatorId = typedArray.getResourceId(IndicatorStyleable.animator, IndicatorAnimators.defaultAnimator);
			unselectedAnimatorId = typedArray.getResourceId(IndicatorStyleable.animatorReverse, -1);
			selectedDrawableId = typedArray.getResourceId(IndicatorStyleable.drawable, IndicatorDrawables.selectedDot);
			unselectedDrawableId = typedArray.getResourceId(IndicatorStyleable.drawableUnselected, IndicatorDrawables.unselectedDot);
			typedArray.recycle();
		}
		// For example, at a density of 1.5, dpToPx(8) gives 8 * 1.5 + 0.5 = 12.5, which truncates
		// to 12.
		itemWidth = itemWidth == -1 ? dpToPx(8) : itemWidth;
		itemHeight = itemHeight == -1 ? dpToPx(8) : itemHeight;
		itemMargin = itemMargin == -1 ? dpToPx(5) : itemMargin;
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		readAttributes(context, attrs);
		selectedAnimator = AnimatorInflater.loadAnimator(context, selectedAnimatorId);
		if (unselectedAnimatorId == -1) {
			// Without a dedicated animator, the selected one is played in reverse
			unselectedAnimator = AnimatorInflater.loadAnimator(context, selectedAnimatorId);
			unselectedAnimator.setInterpolator(new ReverseInterpolator());
		} else {
			unselectedAnimator = AnimatorInflater.loadAnimator(context, unselectedAnimatorId);
		}
	}

	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel. For example, 5dp at a density of
	 * 1.5 gives 7.5 + 0.5 = 8.
	 */
	public int dpToPx(float dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	/**
	 * The outside listener is told first. Both animators are then ended so that neither still
	 * drives an old dot. The previous dot is restyled before the new one, and currentPosition is
	 * updated last because it still has to name the previous dot. getChildAt returns null for a
	 * position that has no dot, and that step is skipped.
	 */
	@Override
	public void onPageSelected(int position) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(position);
		}
		if (unselectedAnimator.isRunning()) {
			unselectedAnimator.end();
		}

		if (selectedAnimator.isRunning()) {
			selectedAnimator.end();
		}

		View view = getChildAt(currentPosition);
		if (view != null) {
			view.setBackgroundResource(unselectedDrawableId);
			unselectedAnimator.setTarget(view);
			unselectedAnimator.start();
		}

		view = getChildAt(position);
		if (view != null) {
			view.setBackgroundResource(selectedDrawableId);
			selectedAnimator.setTarget(view);
			selectedAnimator.start();
		}
		currentPosition = position;
	}

	/**
	 * setViewPager must run first, or this throws. Only the forwarding target changes, because
	 * this view stays registered on the pager.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
		if (viewPager == null)
			throw new NullPointerException("can not find Viewpager , setViewPager first");
		this.pageChangeListener = onPageChangeListener;
		viewPager.setOnPageChangeListener(this);
	}

	/**
	 * currentPosition is read from the pager before onPageSelected runs, so the pager's current
	 * page ends up highlighted at once.
	 */
	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		currentPosition = viewPager.getCurrentItem();
		createIndicators(viewPager);
		this.viewPager.setOnPageChangeListener(this);
		onPageSelected(currentPosition);
	}

	/**
	 * Maps t to |1 - t|, so the animation runs from its end state back to its start. For example,
	 * 0 gives 1 and 0.25 gives 0.75.
	 */
	private class ReverseInterpolator implements Interpolator {
		@Override
		public float getInterpolation(float value) {
			return Math.abs(1.0f - value);
		}
	}
}
