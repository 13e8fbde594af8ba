/*
 * Takes a downward drag away from the children and slides all of them down with the finger. On
 * release it either finishes the hosting Activity or puts them back. onInterceptTouchEvent records
 * the down point and decides when the drag starts. onTouchEvent then measures every move against
 * that same point, so the down must pass through interception first.
 */
package com.prisario.music.model.lock;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A container that the user drags down to close its activity. A drag released past a quarter of
 * the height finishes the activity; a shorter one springs back. A child that handles vertical
 * drags itself (the lyric view) turns the interception off for the length of its gesture.
 */
public class DragDismissLayout extends FrameLayout {

    private final int touchSlop;
    private boolean disallowIntercept;
    private boolean dragging;
    private float downX;
    private float downY;

    public DragDismissLayout(Context context) {
        this(context, null);
    }

    public DragDismissLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDisallowInterceptTouchEvent(boolean disallow) {
        disallowIntercept = disallow;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && !disallowIntercept) {
            float dy = ev.getY() - downY;
            // A drag needs more than the touch slop downward, and more vertical than horizontal
            // travel. For example, 40 px down and 10 px across starts one when the slop is under
            // 40.
            dragging = dy > touchSlop && dy > Math.abs(ev.getX() - downX);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Upward movement is clamped to 0, so the content never slides above its resting place.
        float dy = Math.max(0, event.getY() - downY);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                setContentOffset(dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // With a height of 800 px the release must be more than 200 px down. The context
                // must itself be an Activity; otherwise the content just springs back.
                if (event.getAction() == MotionEvent.ACTION_UP && dy > getHeight() / 4f
                        && getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                } else {
                    setContentOffset(0);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void setContentOffset(float offset) {
        // Every child gets the same offset, so the whole content moves as one.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setTranslationY(offset);
        }
    }
}
