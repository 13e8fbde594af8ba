package com.prisario.music.view.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A PagerAdapter built on page holders. A page is made by createHolder and filled by bindHolder;
 * on refresh() a page whose holder reports needsRebind (its content is out of date) is bound
 * again in place, and a page past the new count is removed.
 */
public abstract class ViewPagerAdapter extends PagerAdapter {

    private final List<PageHolder> holders = new ArrayList<>();

    public abstract boolean needsRebind(PageHolder holder);

    public abstract void bindHolder(PageHolder holder);

    public abstract PageHolder createHolder(int position);

    /**
     * The holders of the pages now in the pager.
     */
    public List<PageHolder> getHolders() {
        return holders;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PageHolder holder = createHolder(position);
        holder.position = position;
        container.addView(holder.view);
        holders.add(holder);
        bindHolder(holder);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        PageHolder holder = (PageHolder) object;
        container.removeView(holder.view);
        holders.remove(holder);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((PageHolder) object).view == view;
    }

    @Override
    public int getItemPosition(Object object) {
        PageHolder holder = (PageHolder) object;
        if (holder.position >= getCount()) {
            return POSITION_NONE;
        }
        if (needsRebind(holder)) {
            bindHolder(holder);
        }
        return POSITION_UNCHANGED;
    }

    public static class PageHolder {
        public final View view;
        int position;

        public PageHolder(View view) {
            this.view = view;
        }

        public int getPosition() {
            return position;
        }
    }
}
