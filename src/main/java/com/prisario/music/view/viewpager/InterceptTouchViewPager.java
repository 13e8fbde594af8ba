/*
 * A ViewPager that claims the whole touch stream for itself, so its own paging handles every
 * gesture.
 */
package com.prisario.music.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class InterceptTouchViewPager extends ViewPager {
    public InterceptTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Always intercepts so child views never receive the touch stream.
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The superclass still sees each event; its answer is ignored.
        super.onInterceptTouchEvent(ev);
        return true;
    }
}
