/*
 * Pager adapter over a list of fragments and an optional list of titles, where position n in both
 * lists describes the same page.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.base.ThemedMusicFragment;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private List<String> titles;
    private List<ThemedMusicFragment> fragments;

    /**
     * @param manager 用于管理 fragment 列表对象
     * @param fragments 要展示的 fragment 列表
     * @param titles 各页标题，为 null 时使用 fragment 的类名
     */
    public TabPagerAdapter(FragmentManager manager, List<ThemedMusicFragment> fragments, List<String> titles) {
        super(manager);
        this.titles = titles;
        this.fragments = fragments;
    }

    /**
     * 根据 ID 和位置获取对应的 tag
     */
    public String getTabTag(int viewPagerId, int position) {
        // Builds the tag FragmentPagerAdapter gives the fragments it adds, so a page's fragment
        // can be found with findFragmentByTag; with the default getItemId, pager id 7 and position
        // 2 give "android:switcher:7:2".
        return "android:switcher:" + viewPagerId + ":" + this.getItemId(position);
    }

    public int getCount() {
        // A null list gives no pages; getItem and getPageTitle expect a non-null list and a
        // position below its size.
        return this.fragments == null ? 0 : this.fragments.size();
    }

    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    public CharSequence getPageTitle(int position) {
        return this.titles == null ? this.fragments.get(position).getClass().getSimpleName() : this.titles.get(position);
    }
}
