/*
 * Main library screen: a toolbar with drawer, search and appwall actions above a six-tab pager of
 * songs, playlists, folders, albums, artists and genres. initView fills two parallel lists,
 * fragments and titles, where index i is both the page and its tab label. The inner
 * TabPagerAdapter reads those lists, and a TabLayoutMediator creates one custom-styled tab per
 * page. The current page index is saved in onPause and restored after layout in initView.
 * Selecting a tab restyles its text, tells the activity when the page changed, and calls the
 * activity when the playlists page at index 1 is chosen.
 */
package album.fragment;

import app.util.ClickGuard;
import app.util.ListUtils;
import app.util.StatusBarUtils;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import audio.effect.music.equalizer.musicplayer.R;

import app.base.ThemedMusicFragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.LocalActivity;
import com.prisario.music.view.MyTabLayout;
import com.prisario.music.view.index.RecyclerLocationView;

import app.theme.ColorTheme;
import app.constant.ThemeManager;

import app.adapter.FragmentTagStateAdapter;

import app.common.MusicPreferences;
import app.common.MusicSetUtil;

import java.util.ArrayList;
import java.util.List;

public class LocalFragment extends ThemedMusicFragment
        implements TabLayout.OnTabSelectedListener, Toolbar.OnMenuItemClickListener {
    private Toolbar toolbar;
    private ViewPager2 pager;
    private TabPagerAdapter tabAdapter;
    private List<ThemedMusicFragment> fragments;
    private List<String> titles;
    private AppBarLayout appBar;
    private MyTabLayout tabLayout;
    /**
     * Starts at -1, which no tab has, so the first onTabSelected always counts as a change and
     * notifies the activity.
     */
    private int selectedPosition = -1;

    public static LocalFragment newInstance() {
        return new LocalFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_local;
    }

    @Override
    public void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_left);
        // The navigation click casts activity to LocalActivity to open its drawer.
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((LocalActivity) activity).openDrawer();
                        }
                    });
        toolbar.inflateMenu(R.menu.menu_fragment_main);
        toolbar.setOnMenuItemClickListener(this);
        // Theme and more items are always hidden; appwall is hidden only when the host is
        // ActivityTheme.
        toolbar.getMenu().findItem(R.id.menu_theme).setVisible(false); 
        toolbar.getMenu().findItem(R.id.menu_appwall).setVisible(!(activity instanceof ActivityTheme));
        toolbar.getMenu().findItem(R.id.menu_more).setVisible(false);
        appBar = view.findViewById(R.id.appbar_layout);

        // The order here fixes the page order and must line up with titles below; e.g. index 3 is
        // AlbumFragment.newInstance(-5), labelled albums.
        fragments = new ArrayList<>(6);
        fragments.add(SongListFragment.newInstance(MusicSetUtil.songsSet(activity)));
        fragments.add(PlaylistFragment.newInstance());
        fragments.add(AlbumFragment.newInstance(-6));
        fragments.add(AlbumFragment.newInstance(-5));
        fragments.add(AlbumFragment.newInstance(-4));
        fragments.add(AlbumFragment.newInstance(-8));

        titles = new ArrayList<>(6);
        titles.add(activity.getString(R.string.songs)); 
        titles.add(activity.getString(R.string.playlists)); 
        titles.add(activity.getString(R.string.folders)); 
        titles.add(activity.getString(R.string.albums)); 
        titles.add(activity.getString(R.string.artists)); 
        titles.add(activity.getString(R.string.genres)); 

        pager = view.findViewById(R.id.pager);
        tabAdapter = new TabPagerAdapter(this);
        pager.setAdapter(tabAdapter);
        tabLayout = view.findViewById(R.id.tab_layout);
        // Attached after the pager has its adapter, so the mediator builds one tab per page that
        // getItemCount reports.
        tabAdapter.attachMediator(tabLayout, pager);
        tabLayout.addOnTabSelectedListener(this);
        tabLayout.setSelectedTabIndicator(R.drawable.inset_tab_indicator); 

        // Posted so the restore runs after the pager and tabs exist. onTabSelected is then called
        // directly for the resulting tab, so styling and notification happen even if the pager
        // raises no selection event, such as when the saved index is already current.
        pager.post(
                new Runnable() {
                        @Override
                        public void run() {
                            pager.setCurrentItem(
                                    MusicPreferences.getInstance().getPagerIndex(), false);
                            onTabSelected(tabLayout.getTabAt(pager.getCurrentItem()));
                        }
                    });
    }

    /**
     * Forwarded to the current page on a later main-thread pass; any exception there is printed
     * and swallowed.
     */
    @Override
    public void disableLocationView(RecyclerLocationView recyclerLocationView) {
        super.disableLocationView(recyclerLocationView);
        if (pager != null) {
            pager.post(
                    new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ThemedMusicFragment themedMusicFragment = getCurrentFragment();
                                    if (themedMusicFragment != null) {
                                        themedMusicFragment.disableLocationView(
                                                recyclerLocationView);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
        }
    }

    /**
     * Finds the visible page by the tag FragmentTagStateAdapter gives for the pager id and current
     * position; any exception is printed and null is returned, so callers must allow null.
     */
    public ThemedMusicFragment getCurrentFragment() {
        try {
            return (ThemedMusicFragment)
                    getChildFragmentManager()
                            .findFragmentByTag(
                                    tabAdapter.getFragmentTag(
                                            pager.getId(), pager.getCurrentItem()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Expands without animation, and does nothing before initView has set appBar.
     */
    public void expandAppBar() {
        if (appBar != null) {
            appBar.setExpanded(true, false);
        }
    }

    /**
     * The posted call reapplies the selected style so the current tab's text takes the new theme
     * color; as selectedPosition already equals that position, the activity is not notified again.
     */
    @Override
    public void applyTheme(ColorTheme colorTheme) {
        super.applyTheme(colorTheme);
        tabLayout.post(
                new Runnable() {
                        @Override
                        public void run() {
                            TabLayout.Tab tab = tabLayout.getTabAt(pager.getCurrentItem());
                            if (tab != null) {
                                onTabSelected(tab);
                            }
                        }
                    });
    }

    /**
     * menu_more is hidden in initView; if shown and laid out, its view is the anchor passed to the
     * current page's onContentCreated. Search opens only when ClickGuard.canClick allows it.
     * Always returns true.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_more:
                View targetView = toolbar.findViewById(item.getItemId());
                if (targetView == null) {
                    return true;
                }
                getCurrentFragment().onContentCreated(targetView);
                break;
            case R.id.menu_search:
                if (ClickGuard.canClick()) {
                    ActivitySearch.start(activity);
                }
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The index saved here is the one initView restores on the next start.
        MusicPreferences.getInstance().setPagerIndex(pager.getCurrentItem());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {}

    /**
     * Only a position different from the last one notifies the activity; e.g. the repeat call from
     * applyTheme just restyles. Style 1 in defaultFromStyle is Typeface.BOLD, giving bold 20 sp
     * text in the theme color.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (selectedPosition != tab.getPosition()) {
            selectedPosition = tab.getPosition();
            activity.onFragmentChanged();
            if (selectedPosition == 1 && activity instanceof LocalActivity) {
                ((LocalActivity) activity).onPlaylistTabSelected();
            }
        }
        View tabView = tab.getCustomView();
        if (tabView != null) {
            TextView textView = tabView.findViewById(R.id.tv_title);
            textView.setTextColor(ThemeManager.getInstance().getTheme().getThemeColor());
            textView.setSelected(true);
            textView.setTextSize(20.0F); 
            textView.setTypeface(Typeface.defaultFromStyle(1));
            textView.postInvalidate();
        }
    }

    /**
     * Restores the look styleTab gives every new tab: 0xccffffff is white at alpha 0xcc, with 16
     * sp text and style 0, Typeface.NORMAL.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        View tabView = tab.getCustomView();
        if (tabView != null) {
            TextView textView = tabView.findViewById(R.id.tv_title);
            textView.setTextColor(0xccffffff); 
            textView.setSelected(false);
            textView.setTextSize(16.0F); 
            textView.setTypeface(Typeface.defaultFromStyle(0));
            textView.postInvalidate();
        }
    }

    /**
     * Non-static inner class that reads the enclosing fragment's fragments and titles lists, so
     * both must be filled before it is attached.
     */
    private final class TabPagerAdapter extends FragmentTagStateAdapter {
        public TabPagerAdapter(Fragment fragment) {
            super(fragment);
        }

        /**
         * Called by the mediator once per position; the custom layout supplies the tv_title view
         * that onTabSelected and onTabUnselected look up.
         */
        private void styleTab(TabLayout.Tab tab, int position) {
            tab.setCustomView(R.layout.library_tab_custom_layout);
            View view = tab.getCustomView();
            TextView textView = view.findViewById(R.id.tv_title);
            textView.setText(getTitle(position));
            textView.setTextColor(0xccffffff); 
            textView.setTextSize(16.0F); 
            textView.setTypeface(Typeface.defaultFromStyle(0));
        }

        @Override
        public Fragment createFragment(int i) {
            // The prebuilt instance for each position is returned, so pages keep their arguments
            // from initView.
            return (Fragment) fragments.get(i);
        }

        public void attachMediator(TabLayout tabLayout, ViewPager2 viewPager2) {
            // attach builds the tabs now and keeps them in step with the pager's pages.
            new TabLayoutMediator(tabLayout, viewPager2, (tab, position) -> styleTab(tab, position)).attach();
        }

        public String getTitle(int i) {
            // Position maps straight into titles, so it must be below the list's size of six.
            return (String) titles.get(i);
        }

        @Override
        public int getItemCount() {
            // The page count follows the fragments list, which always has six entries after
            // initView.
            return ListUtils.size(fragments);
        }
    }
}
