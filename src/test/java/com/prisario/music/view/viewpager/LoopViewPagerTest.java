/*
 * Drives a LoopViewPager over a three-song adapter whose pages are plain TextViews, recording each
 * selection together with whether the listener was told it came from the user. Tests change the
 * shared songs list and call refresh to check that pages are bound again from the new list.
 */
package com.prisario.music.view.viewpager;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The mini player's pager: positions are the adapter's, paging on from the last page shows the
 * first again, and listeners hear whether a page was set from code.
 */
@RunWith(RobolectricTestRunner.class)
public class LoopViewPagerTest {

    /**
     * Mutable so a test can remove a song before refreshing the adapter.
     */
    private final List<String> songs = new ArrayList<>(Arrays.asList("a", "b", "c"));
    private final List<String> selected = new ArrayList<>();
    private LoopViewPager pager;
    private SongAdapter adapter;

    @Before
    public void setUp() {
        pager = new LoopViewPager(RuntimeEnvironment.getApplication());
        adapter = new SongAdapter();
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new LoopViewPager.LoopPageChangeListener() {
            @Override
            public void onPageSelected(int position, boolean fromUser) {
                selected.add(position + (fromUser ? " user" : " code"));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Gives the pager a fixed 300 by 100 size and lays it out before any paging is tried.
        pager.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 300, 100);
    }

    @Test
    public void pagingOnFromTheLastPageShowsTheFirst() {
        pager.setCurrentItem(2, false);
        assertEquals(2, pager.getCurrentItem());
        // Arrow paging right from index 2 of 3 wraps to 0, and both selections are reported as set
        // from code, not by the user.
        pager.arrowScroll(View.FOCUS_RIGHT);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(Arrays.asList("2 code", "0 code"), selected);
    }

    @Test
    public void pagesFollowANewList() {
        songs.remove(2);
        // After removing "c" only two songs remain, so every existing holder must show the song
        // now at its position.
        adapter.refresh();
        pager.setCurrentItem(1, false);
        assertEquals(1, pager.getCurrentItem());
        for (ViewPagerAdapter.PageHolder holder : adapter.getHolders()) {
            assertEquals(songs.get(holder.getPosition()), ((TextView) holder.view).getText().toString());
        }
    }

    private class SongAdapter extends ViewPagerAdapter {
        @Override
        public int getCount() {
            return songs.size();
        }

        /**
         * A page needs rebinding when its text no longer matches the song at its position, as
         * after the list changed.
         */
        @Override
        public boolean needsRebind(PageHolder holder) {
            return !songs.get(holder.getPosition()).equals(((TextView) holder.view).getText().toString());
        }

        @Override
        public void bindHolder(PageHolder holder) {
            ((TextView) holder.view).setText(songs.get(holder.getPosition()));
        }

        @Override
        public PageHolder createHolder(int position) {
            // Holders start with an empty TextView; their text comes only from bindHolder.
            return new PageHolder(new TextView(RuntimeEnvironment.getApplication()));
        }
    }
}
