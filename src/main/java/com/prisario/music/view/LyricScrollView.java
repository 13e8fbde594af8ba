/*
 * Clamps its measured height to maxHeight, when one is set, and passes each dispatched touch to a
 * listener before normal dispatch.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView no taller than a set height, which reports every touch it dispatches.
 */
public class LyricScrollView extends ScrollView {

    /**
     * A negative value means no limit, since onMeasure applies the cap only when maxHeight >= 0.
     */
    private int maxHeight = -1;
    private OnDispatchTouchListener dispatchTouchListener;

    public LyricScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    public void setOnDispatchTouchListener(OnDispatchTouchListener listener) {
        dispatchTouchListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight >= 0) {
            // With UNSPECIFIED the cap itself is used; for example, EXACTLY 800 with a cap of 500
            // becomes AT_MOST 500.
            int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? maxHeight : Math.min(maxHeight, MeasureSpec.getSize(heightMeasureSpec));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dispatchTouchListener != null) {
            // The listener only observes; it cannot consume the event, which is still dispatched.
            dispatchTouchListener.onDispatchTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnDispatchTouchListener {
        void onDispatchTouch(View view, MotionEvent event);
    }
}
