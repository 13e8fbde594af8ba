/*
 * Shows the theme picker: a grid of color swatches fed by the pinned theme groups, plus a tabbed
 * pager with one fragment for each other group. Themes load asynchronously through the theme
 * provider, and onThemesLoaded fills both views and picks the starting tab. onPause stores the
 * current tab's group order in preferences for the next load to match. Tapping a swatch merges the
 * pinned, selected and featured groups into one list and opens the selection screen with it.
 * applyTheme records the active theme for the swatch selection marks, and a ThemeChangedEvent
 * triggers a full reload.
 */
package com.prisario.music.activity;

import app.util.DensityUtil;
import app.util.ListUtils;
import app.util.StatusBarUtils;
import app.util.ViewUtils;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapter.TabPagerAdapter;
import app.base.ThemedMusicFragment;
import app.common.MusicPreferences;
import app.constant.ThemeManager;

import album.fragment.CustomThemeFragment;
import album.fragment.ThemeListFragment;

import audio.effect.music.equalizer.musicplayer.R;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.model.theme.PictureColorTheme;
import com.prisario.music.model.theme.config.ThemeGroup;

import app.theme.ColorTheme;

import task.LoadResult;

import decoration.GridSpacingDecoration;

import event.ThemeChangedEvent;

import app.image.ArtworkLoader;

import app.image.ImageViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityTheme extends BaseActivity {
    private RecyclerView recyclerView;
    /**
     * Last theme passed to applyTheme, and null until then. Swatches compare against it, and
     * collectThemes copies its color into the matching list entry.
     */
    private DefaultColorTheme currentTheme;
    private ThemeAdapter adapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;
    private MenuItem advancedMenuItem;
    /**
     * Null until the first successful load. addTheme, removeTheme, collectThemes and onPause all
     * check for null before touching it.
     */
    private List<ThemeGroup> themeGroups;

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private boolean onMenuItemClicked(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_advanced) {
            // applyTheme hides this item unless the theme type is at least 2 and not 99, which is
            // why the current theme is cast to PictureColorTheme here.
            ActivityThemeEdit.startEdit(this, (PictureColorTheme) ThemeManager.getInstance().getTheme());
            return true;
        }
        return false;
    }

    private void onThemesLoaded(boolean isThemeChanged, LoadResult result) {
        if (result.getState() == LoadResult.STATE_LOADED) {
            // Unchecked raw cast: the provider's result data is taken to be the list of groups.
            this.themeGroups = (List) result.getData();
            List<String> tabTitle = new ArrayList<>(themeGroups.size());
            List<ThemedMusicFragment> fragments = new ArrayList<>(themeGroups.size());
            int themeSelectIndex = MusicPreferences.getInstance().getThemeSelectIndex();
            // Stays 0, the first tab, when no group's order matches the saved index.
            int position = 0;
            ColorTheme currTheme = ThemeManager.getInstance().getTheme();
            for (int i = 0; i < themeGroups.size(); i++) {
                ThemeGroup pager = themeGroups.get(i);
                // Pinned groups fill the color grid, the others become pager tabs
                if (pager.getPinned()) {
                    adapter.setThemes(pager.getThemes());
                } else {
                    fragments.add(pager.getSelected() ? CustomThemeFragment.newInstance() : ThemeListFragment.newInstance(pager));
                    tabTitle.add(pager.getDisplayName(this));
                }
                // On a reload caused by a theme change while a local picture theme is active, the
                // saved index is ignored and position stays 0. Otherwise the last group whose
                // order equals the saved index wins, and position is that group's index in
                // themeGroups.
                if (!(isThemeChanged && currTheme.getType() == PictureColorTheme.TYPE_LOCAL)) {
                    if (pager.getOrder() == themeSelectIndex) {
                        position = i;
                    }
                }
            }
            // Each load builds a new adapter, so a reload replaces every tab instead of merging.
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, tabTitle);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(position);
        }
    }

    private void loadThemes(boolean isThemeChanged) {
        // The result arrives through the callback, and onDestroy cancels loads registered for this
        // activity.
        ThemeManager.getInstance().getThemeProvider().loadThemes(this, false, (result) -> {
            onThemesLoaded(isThemeChanged, result);
        });
    }

    /**
     * Inserts the theme at index 0 of the first group flagged selected. Does nothing before the
     * first load.
     */
    public void addTheme(DefaultColorTheme theme) {
        if (themeGroups == null) {
            return;
        }
        for (ThemeGroup pager : themeGroups) {
            if (pager.getSelected()) {
                pager.getThemes().add(0, theme);
                break;
            }
        }
    }

    /**
     * Removes the first equal element from the first selected group. Does nothing before the first
     * load.
     */
    public void removeTheme(DefaultColorTheme theme) {
        if (themeGroups == null) {
            return;
        }
        for (ThemeGroup pager : themeGroups) {
            if (pager.getSelected()) {
                pager.getThemes().remove(theme);
                break;
            }
        }
    }

    /**
     * Returns null before the first load. Otherwise it concatenates the pinned, selected and
     * featured groups in group order. Only the first entry equal to currentTheme gets
     * currentTheme's color, so the selection screen sees the live color.
     */
    public List<DefaultColorTheme> collectThemes() {
        if (themeGroups == null) {
            return null;
        }
        List<DefaultColorTheme> themes = new ArrayList<>();
        for (ThemeGroup pager : themeGroups) {
            if (pager.getPinned() || pager.getSelected() || pager.getFeatured()) {
                themes.addAll(pager.getThemes());
            }
        }
        if (currentTheme != null) {
            for (DefaultColorTheme theme : themes) {
                if (theme.equals(currentTheme)) {
                    theme.setThemeColor(currentTheme.getThemeColor());
                    break;
                }
            }
        }
        return themes;
    }

    public ThemedMusicFragment getCurrentFragment() {
        // The fragment is found by the tag derived from the pager id and current index. Any
        // exception, for example a null pagerAdapter before themes load, yields null.
        try {
            return (ThemedMusicFragment) getSupportFragmentManager()
                    .findFragmentByTag(pagerAdapter.getTabTag(viewPager.getId(), viewPager.getCurrentItem()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Passes the theme to deleteTheme only when the visible tab is a CustomThemeFragment. Other
     * tabs ignore it.
     */
    public void updatePictureTheme(PictureColorTheme theme) {
        ThemedMusicFragment fragment = getCurrentFragment();
        if (fragment instanceof CustomThemeFragment) {
            ((CustomThemeFragment) fragment).deleteTheme(theme);
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        toolbar.inflateMenu(R.menu.menu_activity_theme);
        advancedMenuItem = toolbar.getMenu().findItem(R.id.menu_advanced);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClicked);

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        tabLayout.setupWithViewPager(viewPager);

        recyclerView = findViewById(R.id.color_recycler_view);
        // 10 columns in landscape, 5 in portrait. onConfigurationChanged keeps this in step.
        recyclerView.setLayoutManager(new GridLayoutManager(this, isLandscape ? 10 : 5));
        recyclerView.addItemDecoration(new GridSpacingDecoration(DensityUtil.dp2px(this, 4.0F)));
        adapter = new ThemeAdapter();
        recyclerView.setAdapter(adapter);
        // false keeps the saved tab index in play for the first load.
        loadThemes(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme;
    }

    @Override
    public void applyTheme(ColorTheme theme) {
        super.applyTheme(theme);
        currentTheme = (DefaultColorTheme) theme;
        if (adapter != null) {
            // The "updateState" payload makes ThemeAdapter call only updateSelection instead of
            // rebinding pictures. The adapter is null until initView creates it.
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "updateState");
        }
        if (advancedMenuItem != null) {
            // For example, type 2 shows the item, while types 1 and 99 hide it.
            advancedMenuItem.setVisible(theme.getType() != 99 && theme.getType() >= 2);
        }
    }

    @Override
    public void onItemChanged(Object message) {
        super.onItemChanged(message);
        if (message instanceof ThemeChangedEvent) {
            // Passing true lets onThemesLoaded skip the saved tab when a local picture theme is
            // active.
            loadThemes(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int spanCount = isLandscape ? 10 : 5;
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        // The layout manager is replaced only when the span count differs, so an unchanged grid
        // keeps its state.
        if (layoutManager == null || layoutManager.getSpanCount() != spanCount) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        }
    }

    @Override
    protected void onDestroy() {
        ThemeManager.getInstance().getThemeProvider().cancelLoadThemes(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (themeGroups != null) {
            // The current pager index is used to look up a group, and that group's order is what
            // onThemesLoaded later matches against.
            ThemeGroup item = themeGroups.get(viewPager.getCurrentItem());
            MusicPreferences.getInstance().setThemeSelectIndex(item.getOrder());
        }
    }

    /**
     * One color swatch. Binding draws its background, and a click opens the selection screen.
     */
    private class ThemeViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private ImageView imageView;
        private ImageView selectedView;
        private DefaultColorTheme theme;

        public ThemeViewHolder(View item) {
            super(item);
            imageView = item.findViewById(R.id.color_theme_view);
            selectedView = item.findViewById(R.id.color_theme_selected_view);
            item.setOnClickListener(this);
        }

        public void bindTheme(DefaultColorTheme theme) {
            this.theme = theme;
            // The result is either a Drawable, set directly, or a String path, loaded by
            // ArtworkLoader with a placeholder and a 10dp value.
            Object background = theme.createBackground(2);
            if (background instanceof Drawable) {
                ImageViewUtils.setDrawable(imageView, (Drawable) background);
            } else {
                ArtworkLoader.load(imageView, (String) background,
                        R.drawable.default_pic_v, DensityUtil.dp2px(ActivityTheme.this, 10.0F));
            }
            updateSelection();
        }

        public void updateSelection() {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setStroke(DensityUtil.dp2px(ActivityTheme.this, 1.0F),
                    ActivityTheme.this.currentTheme.equals(theme) ? ActivityTheme.this.currentTheme.getThemeColor() : 0x33FFFFFF);
            // The check overlay shows only when this swatch equals currentTheme, and it is tinted
            // with the active theme color.
            ViewUtils.setHidden(selectedView, !ActivityTheme.this.currentTheme.equals(theme));
            ImageViewCompat.setImageTintList(selectedView, ColorStateList.valueOf(ActivityTheme.this.currentTheme.getThemeColor()));
        }

        @Override
        public void onClick(View view) {
            // The selection screen receives a copyAsType result of the same type, not the grid
            // entry itself, along with the merged list.
            DefaultColorTheme tempTheme = theme.copyAsType(theme.getType(), false);
            List<DefaultColorTheme> themes = collectThemes();
            ActivityThemeSelect.start(ActivityTheme.this, themes, tempTheme);
        }
    }

    private class ThemeAdapter extends RecyclerView.Adapter<ThemeViewHolder> {
        /**
         * Null until setThemes receives the pinned group's list from onThemesLoaded.
         */
        List<DefaultColorTheme> themes;

        @Override
        public void onBindViewHolder(ThemeViewHolder holder, int position) {
            holder.bindTheme(themes.get(position));
        }

        @Override
        public void onBindViewHolder(ThemeViewHolder holder, int position,
                                     List<Object> payloads) {
            // A full bind goes through super, which calls the two-argument onBindViewHolder.
            if (payloads.contains("updateState")) {
                holder.updateSelection();
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent,
                                                  int viewType) {
            return new ThemeViewHolder(ActivityTheme.this.getLayoutInflater()
                    .inflate(R.layout.color_theme_item, parent, false));
        }

        public void setThemes(List<DefaultColorTheme> themes) {
            this.themes = themes;
            // The whole list is replaced, so every item is rebound.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return ListUtils.size(themes);
        }
    }
}
