/*
 * A button that scrolls a RecyclerView to a stored item position. It appears when the list leaves
 * the idle state and the position is not negative. It fades out 2 s after it shows or after the
 * finger lifts, and it stays while the list is touched. The static helpers do the scrolling: they
 * bring the item to the top edge, can collapse an enclosing AppBarLayout for the last item, and
 * can show a toast.
 */
package com.prisario.music.view.index;

import utils.AnimationEndListener;
import app.util.LogUtil;
import app.util.ToastUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import com.google.android.material.appbar.AppBarLayout;

import ui.ViewVisibility;

public class RecyclerLocationView extends AppCompatImageView implements View.OnClickListener {
    // 停止滚动一段时间后 view消失
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (getVisibility() == View.VISIBLE) {
                RecyclerLocationView.this.startAnimation(fadeAnimation);
            }
        }
    };
    /**
     * Only state changes are tracked, not each scroll step, so the 2 s timer restarts when
     * dragging or settling begins.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // The idle state is ignored, so the timer posted when scrolling began decides when the
            // button fades.
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                updateVisibility();
            }
        }
    };
    /**
     * Installed as the list's touch listener to track whether a finger is down. It returns false,
     * so the list still handles the touch itself. Because setOnTouchListener holds one listener,
     * this replaces any listener the list had.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touching = false;
                    break;
            }
            // While touching, the pending hide is cancelled; on lift or cancel a 2 s fade is
            // scheduled.
            if (getVisibility() == View.VISIBLE) {
                if (touching) {
                    removeCallbacks(hideRunnable);
                } else {
                    removeCallbacks(hideRunnable);
                    postDelayed(hideRunnable, 2000);
                }
            }
            return false;
        }
    };
    /**
     * Starts at 0. A negative value means there is no target and keeps the button hidden.
     */
    private int position;
    private RecyclerView recyclerView;
    private boolean touching;
    private boolean collapsedAppBar = false;
    private boolean allowShown = true;
    private Animation fadeAnimation = new AlphaAnimation(1, 0f);


    public RecyclerLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
        // This check only hides; showing waits for the next scroll.
        boolean shown = allowShown && position >= 0 && isRecyclerViewScrollable();
        if (!shown) {
            clearAnimation();
            setVisibility(View.GONE);
            removeCallbacks(hideRunnable);
        }
    }

    private void updateVisibility() {
        boolean shown = allowShown && position >= 0 && isRecyclerViewScrollable();
        Log.d("RecyclerLocationView", "checkViewShown: " + allowShown + "," + position + "," + isRecyclerViewScrollable());
        clearAnimation();
        if (shown) {
            setVisibility(View.VISIBLE);
            // No timer is posted while a finger is down; the touch listener posts one on lift.
            if (!touching) {
                removeCallbacks(hideRunnable);
                postDelayed(hideRunnable, 2000);
            }
        } else {
            setVisibility(View.GONE);
            removeCallbacks(hideRunnable);
        }
    }

    private boolean isRecyclerViewScrollable() {
        return recyclerView != null && (recyclerView.canScrollVertically(1) || recyclerView.canScrollVertically(-1));
    }

    /**
     * Always shows the toast after scrolling.
     */
    public static void scrollToLocation(RecyclerView recyclerView, int itemPosition, boolean caAb) {
        scrollToLocationInternal(recyclerView, itemPosition, caAb, true);
    }

    public static void scrollToLocationInternal(RecyclerView recyclerView, int itemPosition, boolean caAb, boolean showTip) {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm == null) {
            return;
        }
        // stopScroll cancels any fling, so it cannot carry the list past the target.
        recyclerView.stopScroll();
        // An item that is already laid out is scrolled by its top offset so it lands at the top
        // edge: top 240 scrolls down 240 pixels, and top -50 scrolls back 50. Otherwise a linear
        // manager places it at offset 0, and other managers only scroll it into view.
        View currentView = lm.findViewByPosition(itemPosition);
        if (currentView != null) {
            recyclerView.scrollBy(0, currentView.getTop());
        } else if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(itemPosition, 0);
        } else {
            recyclerView.scrollToPosition(itemPosition);
        }
        if (LogUtil.DEBUG) {
            Log.e("RecyclerLocationView", "scrollToPosition collapsedAppBar:" + caAb);
        }
        // The bar collapses only for the last item, when caAb is true and the manager scrolls
        // vertically. Example: with 50 items only itemPosition 49 collapses it.
        if (caAb && itemPosition == lm.getItemCount() - 1 && lm.canScrollVertically()) {
            AppBarLayout layout = ViewVisibility.findAppBarLayout(recyclerView);
            if (layout != null) {
                layout.setExpanded(false, true);
            }
        }
        if (showTip) {
            ToastUtils.show(recyclerView.getContext(), R.string.local_succeed);
        }

    }

    public int getPosition() {
        return this.position;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        // The old list's scroll and touch listeners are removed first.
        if (this.recyclerView != null) {
            clearRecyclerView(this.recyclerView);
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.setOnTouchListener(touchListener);
            recyclerView.addOnScrollListener(scrollListener);
        } else {
            // With no list, isRecyclerViewScrollable is false, so this hides the button.
            hideIfNotScrollable();
        }
    }

    public void clearRecyclerView(RecyclerView ref) {
        // Only the list attached right now is cleared, and any other reference is ignored. For
        // example, clearing an older list after a new one was set does nothing.
        if (null != ref && this.recyclerView == ref) {
            this.recyclerView.removeOnScrollListener(scrollListener);
            this.recyclerView.setOnTouchListener(null);
            this.recyclerView = null;
            hideIfNotScrollable();
        }
    }

    @Override
    public void onClick(View v) {
        if (position >= 0 && allowShown && recyclerView != null) {
            scrollToLocation(recyclerView, position, collapsedAppBar);
            removeCallbacks(hideRunnable);
            // Starts the fade right after the jump.
            hideRunnable.run();
        }
    }

    public void setAllowShown(boolean allowShown) {
        if (this.allowShown != allowShown) {
            this.allowShown = allowShown;
            hideIfNotScrollable();
        }
    }

    public void setCollapsedAppBar(boolean collapsedAppBar) {
        // Read on click and passed on as caAb.
        this.collapsedAppBar = collapsedAppBar;
    }

    public void setPosition(int position) {
        this.position = position;
        // A negative position hides the button at once, while a valid one waits for scrolling to
        // show it.
        hideIfNotScrollable();
    }
}
