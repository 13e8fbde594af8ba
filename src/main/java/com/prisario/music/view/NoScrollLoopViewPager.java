package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.prisario.music.view.viewpager.LoopViewPager;

/**
 * A looping pager whose paging can be locked, and that leaves mostly vertical swipes alone: a
 * swipe pages only while its sideways distance times the direction ratio is at least its
 * vertical distance.
 */
public class NoScrollLoopViewPager extends LoopViewPager {

    private float directionRatio = 1f;
    private float downX;
    private float downY;

    public NoScrollLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        setEnabled(!noScroll);
    }

    public void setScrollDirectionRatio(float ratio) {
        this.directionRatio = ratio;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getX() - downX) * directionRatio < Math.abs(ev.getY() - downY)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
