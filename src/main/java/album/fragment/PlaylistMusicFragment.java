/*
 * Shows a playlist as a detail screen: a collapsing header with artwork above a child
 * SongListFragment whose container is pulled up so it overlaps the header's bottom. initView finds
 * the views, then setupViews sizes the header and posts two layout passes. One shifts the toolbar
 * and list by round_corners_margin_offset; the other positions the top-aligned expanded title
 * beside the artwork. onReady loads set info into musicSet, and onLoadFinished fills in the
 * artwork, title and content visibility. Set id -6 runs with the expanded title disabled.
 */
package album.fragment;

import app.util.DensityUtil;
import app.util.ScreenUtils;
import app.util.StatusBarUtils;
import app.util.ViewUtils;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import audio.effect.music.equalizer.musicplayer.R;

import app.base.ThemedMusicFragment;

import app.common.CornerBackgroundFactory;
import app.common.MusicSetUtil;
import app.common.ToolbarUtils;

import app.constant.ThemeViewApplier;

import app.dialog.BaseDialog;

import app.popup.MusicSetMenu;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.view.MaskImageView;
import com.prisario.music.view.index.RecyclerLocationView;

import app.theme.ColorTheme;
import app.constant.ThemeManager;

import ui.ViewVisibility;

import app.data.MusicManager;

import app.event.MusicSetChangeEvent;

import app.image.ArtworkLoader;
import app.artwork.ImageOptions;

import app.image.ImageViewUtils;

/**
 * Playlist detail screen with a collapsing header whose list overlaps it by
 * round_corners_margin_offset. Unlike the album screen it subscribes to no EventBus events.
 */
public class PlaylistMusicFragment extends ThemedMusicFragment implements Toolbar.OnMenuItemClickListener {

    private Toolbar toolbar;
    /**
     * Read from the arguments in initView, with the songs set as fallback, and filled in place by
     * loadData.
     */
    private MusicSet musicSet;
    private CoordinatorLayout coordinatorLayout;
    private MaskImageView albumArtView;
    private View artworkLayout;
    private ImageView artworkView;
    /**
     * Its top margin is made negative in setupViews, which is what lets the list overlap the
     * header.
     */
    private View childFragmentContainer;
    /**
     * Sized to the status bar height in setupViews, then grown by the toolbar height in
     * layoutTitle.
     */
    private View statusBarSpace;
    private CollapsingToolbarLayout collapsingToolbar;

    public static PlaylistMusicFragment newInstance(MusicSet musicSet) {
        PlaylistMusicFragment musicSetFragment = new PlaylistMusicFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", musicSet);
        musicSetFragment.setArguments(bundle);
        return musicSetFragment;
    }

    /**
     * Falls back to MusicSetUtil.songsSet when there are no arguments or no "set" entry.
     */
    private MusicSet getMusicSetArgument() {
        Bundle bundle = getArguments();
        MusicSet set = null;
        if (bundle != null)
            set = bundle.getParcelable("set");
        if (set == null) {
            return MusicSetUtil.songsSet(activity);
        }
        return set;
    }

    @Override
    public void onReady() {
        reloadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_playlist_music;
    }

    @Override
    protected Object loadData(Object currentState) {
        MusicManager.getInstance().loadSetInfo(musicSet);
        return musicSet;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        musicSet = getMusicSetArgument();

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // The toolbar title may wrap onto several lines.
        ToolbarUtils.enableMultiLineTitle(toolbar);

        coordinatorLayout = view.findViewById(R.id.coordinator_layout);
        collapsingToolbar = view.findViewById(R.id.collapsing_toolbar);
        // Unlike the album screen, the collapsed bar gets a solid scrim color here.
        collapsingToolbar.setContentScrimColor(Color.parseColor("#111314"));
        collapsingToolbar.setStatusBarScrimColor(0);
        albumArtView = view.findViewById(R.id.musicset_album);
        artworkLayout = view.findViewById(R.id.artwork_layout);
        statusBarSpace = artworkLayout.findViewById(R.id.status_bar_space);
        artworkView = view.findViewById(R.id.iv_artwork);
        childFragmentContainer = view.findViewById(R.id.main_child_fragment_container);

        AppBarLayout appBarLayout = rootView.findViewById(R.id.appbar_layout);
        // Only the background art fades here. For example, an offset of 300 out of a range of 600
        // gives alpha 0.5, and a zero range keeps alpha at 1.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int offset = Math.abs(verticalOffset);
                float scale = appBarLayout.getTotalScrollRange() > 0 ? ((float) Math.abs(offset)) / appBarLayout.getTotalScrollRange() : 0;
                float alpha = 1 - scale;
                albumArtView.setAlpha(alpha);
            }
        });
        setupViews();
    }

    private void setupViews() {
        // For id -6 there is no expanded title. onLoadFinished then also skips artwork loading, since
        // it checks isTitleEnabled.
        if (musicSet.getId() == -6) {
            collapsingToolbar.setTitleEnabled(false);
        }
        // One offset value sets the artwork area's reduced height, the toolbar's bottom margin,
        // the list's negative top margin and the title's start margin.
        final int roundCornersOffset = this.activity.getResources().getDimensionPixelSize(R.dimen.round_corners_margin_offset);
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        // The header height is 55% of the screen, e.g. 2000 px gives 1100 px. The artwork area is
        // shorter by the offset, e.g. 1100 - 48 = 1052.
        layoutParams.height = (int) (ScreenUtils.getScreenHeight(this.activity) * 0.55F);
        ViewGroup.LayoutParams textLayout = artworkLayout.getLayoutParams();
        textLayout.width = layoutParams.width;
        textLayout.height = layoutParams.height - roundCornersOffset;
        artworkLayout.setLayoutParams(textLayout);
        collapsingToolbar.setLayoutParams(layoutParams);

        albumArtView.setMaskColor(855638016);
        // The status bar height is applied here. layoutTitle later adds the toolbar height on top
        // of it.
        StatusBarUtils.applyStatusBarHeight(statusBarSpace);

        // The list overlaps the header by the rounded corner offset
        childFragmentContainer.post(new Runnable() {
            @Override
            public void run() {
                CollapsingToolbarLayout.LayoutParams lpToolbar = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
                // The toolbar sits the offset above the header's bottom edge, and the list below
                // is raised by the same amount. For example, with an offset of 48 both shift by 48
                // px.
                lpToolbar.bottomMargin = roundCornersOffset;
                toolbar.setLayoutParams(lpToolbar);

                CoordinatorLayout.LayoutParams fragmentLayoutParams = (CoordinatorLayout.LayoutParams) childFragmentContainer.getLayoutParams();
                fragmentLayoutParams.topMargin = -roundCornersOffset;
                childFragmentContainer.setLayoutParams(fragmentLayoutParams);
            }
        });

        // textLayout is passed as is, so layoutTitle reads the artwork area's height after the
        // offset was subtracted.
        artworkView.post(() -> layoutTitle(roundCornersOffset, textLayout));

        // The menu must be inflated before findItem(R.id.menu_appwall) below.
        toolbar.inflateMenu(R.menu.menu_activity_album_music);
        // The app wall entry is hidden for some built-in sets
        boolean showAppwall = (musicSet.getId() != -5 || musicSet.getPath() == null) &&
                musicSet.getId() != -1 &&
                musicSet.getId() != 1 &&
                musicSet.getId() != -13;
        toolbar.getMenu().findItem(R.id.menu_appwall).setVisible(showAppwall);

        toolbar.setTitle(MusicSetUtil.getSetPathName(musicSet));
        onReady();

        // The host check guards the child fragment manager. commitAllowingStateLoss avoids
        // throwing after state has been saved.
        if (this.getHost() != null) {
            getChildFragmentManager().beginTransaction()
                .replace(R.id.main_child_fragment_container, SongListFragment.newInstance(musicSet), SongListFragment.class.getName())
                .commitAllowingStateLoss();

            this.activity.onFragmentChanged();
        }
    }

    /**
     * Runs after layout, posted from setupViews. It adds the toolbar height to statusBarSpace each
     * time it runs, so it relies on running once per setupViews.
     */
    private void layoutTitle(int padding, ViewGroup.LayoutParams layoutParams) {
        TextView titleView = ToolbarUtils.getTitleTextView(toolbar);
        if (titleView != null) {
            int titleHeight = DensityUtil.getTextHeight(titleView.getPaint());
            // The title starts right after the artwork, spaced by the round-corner offset rather
            // than a fixed dp value.
            collapsingToolbar.setExpandedTitleMarginStart(artworkView.getRight() +
                padding);
            ViewGroup.LayoutParams statusBarParams = statusBarSpace.getLayoutParams();
            statusBarParams.height += toolbar.getHeight();
            statusBarSpace.setLayoutParams(statusBarParams);

            int[] titlePosition = new int[2];
            artworkView.getLocationOnScreen(titlePosition);
            collapsingToolbar.setExpandedTitleGravity(Gravity.TOP);
            // Top gravity measures the title from the top. With toolbar height 168, area height
            // 1052, status space 72 + 168 = 240 and title height 60, the margin is 168 + (1052 -
            // 240 - 60) / 2 = 544.
            collapsingToolbar.setExpandedTitleMarginTop(toolbar.getHeight() +
                (layoutParams.height - statusBarParams.height - titleHeight) / 2);
        }
    }

    @Override
    protected void onLoadFinished(Object oldItem, Object newItem) {
        // Only the artwork is loaded here, with no background image. A disabled title, as for set
        // id -6, skips loading entirely.
        if (collapsingToolbar.isTitleEnabled() && !activity.isDestroyed()) {
            String url = ImageViewUtils.getArtworkPath(musicSet);
            ArtworkLoader.load(artworkView, url, ImageOptions.create(musicSet.getId(), false), true);
        }
        toolbar.setTitle(MusicSetUtil.getSetPathName(musicSet));
        collapsingToolbar.setTitle(toolbar.getTitle());

        // Content is visible only when the set has songs. A count of 0 hides it.
        ViewVisibility.setContentVisible(coordinatorLayout, musicSet.getMusicCount() > 0);
    }

    @Override
    public void disableLocationView(final RecyclerLocationView locationView) {
        super.disableLocationView(locationView);
        if (rootView != null) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if (getHost() != null) {
                        ThemedMusicFragment musicFragment = (ThemedMusicFragment) getChildFragmentManager()
                                .findFragmentById(R.id.main_child_fragment_container);
                        if (musicFragment != null) {
                            musicFragment.disableLocationView(locationView);
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean applyThemeToView(ColorTheme colorTheme, Object theme, View view) {
        if ("toolbarWhite".equals(theme)) {
            // White icons apply when the host is ActivityAlbumMusic or the set id is -5, -4 or -8,
            // and the theme text color otherwise.
            int color = activity instanceof ActivityAlbumMusic || musicSet.getId() == -5 ||
                musicSet.getId() == -4 ||
                musicSet.getId() == -8 ? Color.WHITE : colorTheme.getTextColor();
            ((ThemeViewApplier) ThemeManager.getInstance().getThemeProvider().getSkinApplyListener())
                .tintChildren(toolbar, color, colorTheme.getPressedColor());
            return true;
        } else if ("topCornersLayout".equals(theme)) {
            // This tag needs a DefaultColorTheme. Any other ColorTheme type would throw
            // ClassCastException on the cast. The branch does not return, so super still runs for
            // the same view afterwards.
            DefaultColorTheme theme1 = (DefaultColorTheme) colorTheme;
            ViewUtils.setBackground(view, CornerBackgroundFactory.createTopCorners(theme1.getFallbackColor(),
                DensityUtil.dp2px(view.getContext(), 16)));
        }
        return super.applyThemeToView(colorTheme, theme, view);
    }

    @Override
    public void onItemChanged(Object item) {
        super.onItemChanged(item);
        if (item instanceof MusicSetChangeEvent) {
            MusicSetChangeEvent changeEvent = (MusicSetChangeEvent) item;
            MusicSet oldSet = changeEvent.getOldSet();
            MusicSet newSet = changeEvent.getNewSet();
            // Either the old or the new set may match. Only the name is copied, after which both
            // titles are rebuilt.
            if (oldSet.equals(musicSet) || newSet.equals(musicSet)) {
                musicSet.setName(newSet.getName());
                toolbar.setTitle(MusicSetUtil.getSetPathName(musicSet));
                collapsingToolbar.setTitle(toolbar.getTitle());
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Calls BaseDialog.dismissAll before the view is torn down.
        BaseDialog.dismissAll();
        super.onDestroyView();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_more:
                // The popup anchors to the toolbar view for the item. If that view is not found,
                // nothing opens.
                View menuItemView = toolbar.findViewById(item.getItemId());
                if (menuItemView != null) {
                    MusicSetMenu menu = new MusicSetMenu(activity, musicSet);
                    menu.show(menuItemView);
                }
                break;
            case R.id.menu_search:
                ActivitySearch.start(activity);
                break;
        }
        // Returns true for every item, including ids no case handles.
        return true;
    }
}
