/*
 * Lays out the first child above a bottom strip as tall as the panel's first child, and places the
 * second child, the panel, at a top derived from slideOffset. Collapsed, only that strip shows;
 * fully expanded, the panel has risen by the rest of its height. A ViewDragHelper moves the panel
 * on drags, and each move turns the panel's top back into an offset that every listener hears.
 * Slides started from code animate through the same helper once a layout has run, advanced frame
 * by frame in computeScroll; before that the offset is only stored and onLayout applies it.
 * Measuring must come first, since collapsedHeight and the slide range come from measured sizes.
 */
package com.prisario.music.view.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen with a panel at the bottom that the user drags up and down. The first child is the
 * content; the second is the panel. Collapsed, only the panel's first child (the mini player bar)
 * shows below the content; expanded, the whole panel shows. Listeners hear the slide offset, 0
 * collapsed to 1 expanded.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    private final ViewDragHelper dragHelper;
    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private float slideOffset;
    private int collapsedHeight;
    /**
     * False until the first layout; before that the panel has no position for the drag helper to
     * animate from.
     */
    private boolean laidOut;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int getSlideRange() {
        View panel = getPanel();
        // A 900 px panel with a 120 px bar gives a range of 780; the max keeps it at 0 for a panel
        // no taller than its bar, which then cannot slide.
        return panel == null ? 0 : Math.max(0, panel.getMeasuredHeight() - collapsedHeight);
    }

    private int getCollapsedTop() {
        return getMeasuredHeight() - getPaddingBottom() - collapsedHeight;
    }

    private int topForOffset(float offset) {
        // With a 2000 px view, no padding, a 120 px bar and range 780, offset 0 gives 1880 and
        // offset 0.5 gives 1880 - 390 = 1490.
        return getCollapsedTop() - (int) (offset * getSlideRange());
    }

    private void setSlideOffset(float offset) {
        slideOffset = offset;
        View panel = getPanel();
        // Iterating over a copy lets a listener add another listener while it is being notified.
        for (PanelSlideListener listener : new ArrayList<>(listeners)) {
            listener.onPanelSlide(panel, offset);
        }
    }

    private void smoothSlideTo(float offset) {
        View panel = getPanel();
        if (panel == null) {
            return;
        }
        if (!laidOut) {
            setSlideOffset(offset);
            requestLayout();
        } else if (dragHelper.smoothSlideViewTo(panel, panel.getLeft(), topForOffset(offset))) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
        // A new listener hears the current offset at once, so it starts in step with the panel.
        listener.onPanelSlide(getPanel(), slideOffset);
    }

    public void collapsePanel() {
        smoothSlideTo(0f);
    }

    /**
     * Collapses the panel if it is (even partly) expanded; true when it did.
     */
    public boolean collapseIfExpanded() {
        // Any offset above 0 counts, so a panel left part way up is collapsed too.
        if (slideOffset > 0f) {
            collapsePanel();
            return true;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        View panel = getPanel();
        collapsedHeight = 0;
        if (panel != null) {
            panel.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST));
            // The collapsed strip is the panel's first child, or the whole panel if it is not a
            // group with children; a gone bar gives 0, so collapsing moves the panel entirely
            // below the bottom edge.
            View bar = panel instanceof ViewGroup && ((ViewGroup) panel).getChildCount() > 0 ? ((ViewGroup) panel).getChildAt(0) : panel;
            collapsedHeight = bar.getVisibility() == GONE ? 0 : bar.getMeasuredHeight();
        }
        if (getChildCount() > 0) {
            // The content gets exactly the space above the collapsed strip, so the strip never
            // covers it.
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, innerHeight - collapsedHeight), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        View panel = getPanel();
        if (panel != null) {
            // Placing the panel from slideOffset, which every drag move updates, keeps a new
            // layout pass from snapping a moved panel back to collapsed.
            int panelTop = topForOffset(slideOffset);
            panel.layout(left, panelTop, left + panel.getMeasuredWidth(), panelTop + panel.getMeasuredHeight());
        }
        laidOut = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isEnabled() && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View panel = getPanel();
        if (!isEnabled() || panel == null) {
            return false;
        }
        // Declining a down event outside the panel means the rest of that gesture is not delivered
        // here.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && !dragHelper.isViewUnder(panel, (int) ev.getX(), (int) ev.getY())) {
            return false;
        }
        dragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        // Advances a settle started by smoothSlideViewTo or settleCapturedViewAt and asks for
        // another frame until it ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // A panel with range 0 is never captured, so no drag starts on it.
            return child == getPanel() && getSlideRange() > 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return getSlideRange();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            int collapsedTop = getCollapsedTop();
            // Clamps the top between fully expanded (collapsed top minus range) and collapsed.
            return Math.max(collapsedTop - getSlideRange(), Math.min(top, collapsedTop));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            int range = getSlideRange();
            // Inverse of topForOffset: with collapsed top 1880 and range 780, a top of 1490 gives
            // (1880 - 1490) / 780 = 0.5.
            setSlideOffset(range == 0 ? 0f : (float) (getCollapsedTop() - top) / range);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A fling decides the way; a slow release goes to the nearer end.
            boolean expand = yvel < 0 || (yvel == 0 && slideOffset > 0.5f);
            // Negative yvel is upward, so any upward fling expands and a downward one collapses;
            // the settle then runs through computeScroll.
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), topForOffset(expand ? 1f : 0f));
            ViewCompat.postInvalidateOnAnimation(SlidingUpPanelLayout.this);
        }
    }
}
