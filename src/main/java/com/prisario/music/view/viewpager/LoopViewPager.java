package com.prisario.music.view.viewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager whose pages wrap around: swiping past the last page shows the first again. With two
 * or more pages the adapter is shown LOOPS times over; getCurrentItem, setCurrentItem and the
 * LoopPageChangeListener callbacks use the adapter's own positions. While disabled it ignores
 * swipes.
 */
public class LoopViewPager extends ViewPager {

    private static final int LOOPS = 200;

    private final List<LoopPageChangeListener> loopListeners = new ArrayList<>();
    private LoopAdapter loopAdapter;
    // true from the user's drag until the pager is idle again
    private boolean userScrolling;

    public LoopViewPager(Context context) {
        this(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for (LoopPageChangeListener listener : new ArrayList<>(loopListeners)) {
                    listener.onPageScrolled(toRealPosition(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                for (LoopPageChangeListener listener : new ArrayList<>(loopListeners)) {
                    listener.onPageSelected(toRealPosition(position), userScrolling);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_DRAGGING) {
                    userScrolling = true;
                } else if (state == SCROLL_STATE_IDLE) {
                    userScrolling = false;
                }
                for (LoopPageChangeListener listener : new ArrayList<>(loopListeners)) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    private int getRealCount() {
        return loopAdapter == null ? 0 : loopAdapter.adapter.getCount();
    }

    int toRealPosition(int position) {
        int realCount = getRealCount();
        return realCount <= 1 ? position : position % realCount;
    }

    /**
     * The looped position showing the given adapter position, in the loop now shown unless that
     * one is near either end, in which case the middle loop is used.
     */
    int toLoopPosition(int realPosition) {
        int realCount = getRealCount();
        if (realCount <= 1) {
            return realPosition;
        }
        int current = super.getCurrentItem();
        int base = current - current % realCount;
        if (base < 2 * realCount || base >= (LOOPS - 2) * realCount) {
            base = LOOPS / 2 * realCount;
        }
        return base + Math.max(0, realPosition);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (loopAdapter != null) {
            loopAdapter.adapter.unregisterDataSetObserver(loopAdapter.observer);
        }
        loopAdapter = adapter == null ? null : new LoopAdapter(adapter);
        super.setAdapter(loopAdapter);
        if (loopAdapter != null) {
            super.setCurrentItem(toLoopPosition(0), false);
        }
    }

    @Override
    public int getCurrentItem() {
        return toRealPosition(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * An item of at least the adapter's count is already a looped position (ViewPager's own
     * paging passes those) and is used as it is.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item >= getRealCount() ? item : toLoopPosition(item), smoothScroll);
    }

    public void addOnPageChangeListener(LoopPageChangeListener listener) {
        loopListeners.add(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onTouchEvent(ev);
    }

    public interface LoopPageChangeListener {
        /**
         * fromUser is true when the page was reached by the user's swipe, false when it was set
         * from code.
         */
        void onPageSelected(int position, boolean fromUser);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged(int state);
    }

    /**
     * Shows the wrapped adapter's pages LOOPS times over and passes each call on with the
     * adapter's own position.
     */
    private class LoopAdapter extends PagerAdapter {
        final PagerAdapter adapter;
        private int lastRealCount;
        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        };

        LoopAdapter(PagerAdapter adapter) {
            this.adapter = adapter;
            this.lastRealCount = adapter.getCount();
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            int realCount = adapter.getCount();
            return realCount <= 1 ? realCount : realCount * LOOPS;
        }

        /**
         * Afterwards the pager is moved, on the same page, away from the ends of the loops (a
         * pager given its first pages stands at position 0).
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            lastRealCount = adapter.getCount();
            LoopViewPager.super.setCurrentItem(toLoopPosition(getCurrentItem()), false);
        }

        @Override
        public int getItemPosition(Object object) {
            // A new count moves every page to another adapter position, so all are made again.
            if (adapter.getCount() != lastRealCount) {
                return POSITION_NONE;
            }
            return adapter.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return adapter.instantiateItem(container, toRealPosition(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, lastRealCount <= 1 ? position : position % lastRealCount, object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            adapter.setPrimaryItem(container, toRealPosition(position), object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            adapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            adapter.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public Parcelable saveState() {
            return adapter.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            adapter.restoreState(state, loader);
        }
    }
}
