package com.prisario.music.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A ViewPager whose page listener is told whether a newly selected page was reached by the user's
 * swipe (true) or set from code (false).
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position, boolean scroll);

        void onPageScrollStateChanged(int state);
    }

    // true from the user's drag until the pager is idle again
    private boolean userScrolling;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnPageChangeListener(final OnPageChangeListener listener) {
        super.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position, userScrolling);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_DRAGGING) {
                    userScrolling = true;
                } else if (state == SCROLL_STATE_IDLE) {
                    userScrolling = false;
                }
                listener.onPageScrollStateChanged(state);
            }
        });
    }
}
