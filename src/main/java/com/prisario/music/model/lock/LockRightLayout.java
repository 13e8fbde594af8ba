/*
 * Lets the user drag the child with id container to the right to unlock, using a ViewDragHelper
 * that limits movement to horizontal positions between 0 and the layout width. On release the
 * child either springs back to 0 or settles at the right edge. In the second case computeScroll
 * calls the SlideCompleteListener once settling has stopped. The layout intercepts and consumes
 * touches so the helper sees the whole gesture, and onTouchEvent records the down time used for
 * the release speed.
 */
package com.prisario.music.model.lock;

import android.content.Context;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import audio.effect.music.equalizer.musicplayer.R;

public class LockRightLayout extends FrameLayout {
    public interface SlideCompleteListener {
        void onSlideComplete(View rightView);
    }

    private SlideCompleteListener slideListener;
    private View container;

    private long touchDownTime;
    private ViewDragHelper dragHelper;

    /**
     * Set when a release sends the child to the right edge, and cleared on a new capture or once
     * the listener has been told, so onSlideComplete fires once per completed slide.
     */
    private boolean slideCompleted;

    private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // container is looked up in onLayout, so nothing can be dragged before the first
            // layout.
            return child == container;
        }

        @Override
        public void onViewCaptured(View child, int pointerId) {
            slideCompleted = false;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Speed is the child's left offset divided by the milliseconds since touch down, not
            // the helper's velocity; with width 1080, left 300 after 50 ms gives 6 px/ms, above
            // the limit of 4, so the slide completes though it is under half way, while left 300
            // after 200 ms gives 1.5 and the child springs back.
            long move = System.currentTimeMillis() - touchDownTime;
            float speed = move > 0 ? releasedChild.getLeft() / (float) move : 0;
            if (releasedChild.getLeft() < getWidth() / 2 && speed < 4) {
                dragHelper.settleCapturedViewAt(0, 0);
            } else {
                dragHelper.settleCapturedViewAt(getWidth(), 0);
                slideCompleted = true;
            }
            // The redraw triggers computeScroll, which drives the settling animation.
            postInvalidate();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.min(Math.max(left, 0), getWidth());
        }

    };

    public LockRightLayout(Context context) {
        super(context);
        initDragHelper();
    }

    public LockRightLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initDragHelper();
    }

    public LockRightLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDragHelper();
    }

    public LockRightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragHelper();
    }

    private void initDragHelper() {
        dragHelper = ViewDragHelper.create(this, dragCallback);
    }

    @Override
    public void computeScroll() {
        // While settling continues another frame is requested; once it stops, a pending completion
        // is delivered with the container view.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            if (slideCompleted && slideListener != null) {
                slideCompleted = false;
                slideListener.onSlideComplete(container);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // A new down or a cancel resets the helper so no old drag state carries over.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_CANCEL) {
            dragHelper.cancel();
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        container = findViewById(R.id.container);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownTime = System.currentTimeMillis();
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps move and up events coming to the helper.
        return true;
    }

    public void setOnSlideCompleteListener(SlideCompleteListener listener) {
        slideListener = listener;
    }
}
