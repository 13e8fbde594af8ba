/*
 * Shows one music set as a detail screen: a tall collapsing header with artwork, a blurred
 * background and a custom-drawn title, above a child SongListFragment that lists the set's songs.
 * initView finds the views and hooks the scroll listener, then calls setupHeader. setupHeader
 * sizes the header, queues layoutTitle for after layout, triggers the data load through onReady
 * and adds the song list. When loading finishes, onLoadFinished fills in the artwork, the title
 * and whether content is visible. EventBus registration in initView is paired with unregistration
 * in onDestroy, so the album-artist subtitle can arrive at any time in between.
 */
package album.fragment;

import app.util.DensityUtil;
import app.util.LayoutDirectionUtil;
import app.util.ScreenUtils;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import audio.effect.music.equalizer.musicplayer.R;

import app.base.ThemedMusicFragment;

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
import com.prisario.music.view.MaskImageView;
import com.prisario.music.view.MaskTextView;
import com.prisario.music.view.index.RecyclerLocationView;

import app.theme.ColorTheme;
import app.constant.ThemeManager;

import ui.ViewVisibility;

import app.data.MusicManager;

import app.bus.EventBus;

import event.AlbumArtistLoadedEvent;
import app.event.MusicSetChangeEvent;

import app.annotation.EventSubscriber;

import app.image.ArtworkLoader;
import app.artwork.ImageOptions;

import app.image.ImageViewUtils;

/**
 * Detail screen for one music set with a collapsing header. The song list is a child
 * SongListFragment, and the header title is drawn by both the collapsing toolbar and
 * headerTextView.
 */
public class AlbumMusicFragment extends ThemedMusicFragment implements Toolbar.OnMenuItemClickListener {

    /**
     * Only the menu listener, navigation icon and menu items are set on this toolbar; the visible
     * header title is drawn by collapsingToolbar and headerTextView.
     */
    private Toolbar toolbar;
    /**
     * Assigned in initView from the arguments, and never null after that because a missing
     * argument falls back to the songs set. loadData fills in this same object.
     */
    private MusicSet musicSet;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Assigned only in layoutTitle, which runs after layout. It stays null until then, or if
     * ToolbarUtils finds no title view.
     */
    private AppCompatTextView titleView;
    private MaskImageView albumArtView;
    private View artworkLayout;
    private ImageView artworkView;
    private MaskTextView headerTextView;
    private CollapsingToolbarLayout collapsingToolbar;

    /**
     * Stores the set under the key "set", which is the key getMusicSetArgument reads back.
     * Parcelable arguments survive when the fragment is recreated.
     */
    public static AlbumMusicFragment newInstance(MusicSet musicSet) {
        AlbumMusicFragment musicSetFragment = new AlbumMusicFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", musicSet);
        musicSetFragment.setArguments(bundle);
        return musicSetFragment;
    }

    /**
     * Returns MusicSetUtil.songsSet when there are no arguments or no "set" entry, so the screen
     * always has a set to show.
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
        return R.layout.fragment_album_music;
    }

    @Override
    protected Object loadData(Object currentState) {
        // Loads set info into the same musicSet object and returns it. onLoadFinished then reads the
        // song count and artwork from it.
        MusicManager.getInstance().loadSetInfo(musicSet);
        return musicSet;
    }

    /**
     * The musicSet assignment must come first, because setupHeader and everything it calls read
     * musicSet.
     */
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
        coordinatorLayout = view.findViewById(R.id.coordinator_layout);
        collapsingToolbar = view.findViewById(R.id.collapsing_toolbar);
        // Both scrims are 0, so the collapsed bar gets no solid fill.
        collapsingToolbar.setContentScrimColor(0);
        collapsingToolbar.setStatusBarScrimColor(0);
        albumArtView = view.findViewById(R.id.musicset_album);
        artworkLayout = view.findViewById(R.id.artwork_layout);
        artworkView = view.findViewById(R.id.iv_artwork);
        headerTextView = view.findViewById(R.id.mask_text_view);

        AppBarLayout appBarLayout = rootView.findViewById(R.id.appbar_layout);
        // Fades the header as it collapses. For example, with a total scroll range of 600 and
        // verticalOffset -150, scale = 150/600 = 0.25 and alpha = 0.75. A zero range forces scale
        // to 0, which avoids dividing by zero and keeps the header fully opaque.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int offset = Math.abs(verticalOffset);
                float scale = appBarLayout.getTotalScrollRange() > 0 ? ((float) Math.abs(offset)) / appBarLayout.getTotalScrollRange() : 0;
                float alpha = 1 - scale;
                headerTextView.setPercent(scale);
                headerTextView.setAlpha(alpha);
                albumArtView.setAlpha(alpha);
            }
        });
        setupHeader();
        // Registered after setupHeader so the views are ready before onAlbumArtistLoaded can touch
        // headerTextView. The matching unregister is in onDestroy.
        EventBus.getInstance().register(this);
    }

    private void setupHeader() {
        // The menu must be inflated before findItem(R.id.menu_appwall) below, or that lookup would
        // have no item to find.
        toolbar.inflateMenu(R.menu.menu_activity_album_music);
        if (musicSet.getId() == -4) {
            // For set id -4 the subtitle is the album count plus a localized word, e.g. 12 albums
            // gives "12 " followed by the R.string.albums text.
            headerTextView.setSubTitle(musicSet.getAlbumCount() + " " + this.activity.getString(R.string.albums));
        }

        // True only for set ids -5 and -4. layoutTitle uses it to choose how the expanded title is
        // centred against the artwork.
        boolean requestAlbumArtist = musicSet.getId() == -5 || musicSet.getId() == -4;
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        // The header height is 65% of the screen height, e.g. 2000 px gives 1300 px.
        layoutParams.height = (int) (ScreenUtils.getScreenHeight(this.activity) * 0.65F);
        collapsingToolbar.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams textLayout = headerTextView.getLayoutParams();
        // headerTextView gets the collapsing toolbar's size, so the margins copied into it in
        // layoutTitle are measured in the same frame as the expanded title.
        textLayout.width = layoutParams.width;
        textLayout.height = layoutParams.height;
        albumArtView.setMaskColor(855638016);
        headerTextView.setLayoutParams(textLayout);
        final int titleMarginV = this.activity.getResources().getDimensionPixelSize(R.dimen.main_sub_title_margin_v);
        // Posted so that layoutTitle runs after the artwork and toolbar have been laid out. Before
        // that, their positions and sizes read as zero.
        artworkView.post(() -> layoutTitle(requestAlbumArtist, layoutParams, titleMarginV));

        // The app wall entry is hidden for some built-in sets
        boolean showAppwall = (musicSet.getId() != -5 || musicSet.getPath() == null) &&
                musicSet.getId() != -1 &&
                musicSet.getId() != 1 &&
                musicSet.getId() != -13;
        toolbar.getMenu().findItem(R.id.menu_appwall).setVisible(showAppwall);

        toolbar.setTitle(MusicSetUtil.getSetPathName(musicSet));
        // Starts loading set info before the song list is added. onLoadFinished later overwrites
        // this title with the same helper's result.
        onReady();

        // The child fragment manager may only be used while a host is attached.
        // commitAllowingStateLoss lets the replace go through even after state has been saved,
        // without throwing.
        if (this.getHost() != null) {
            getChildFragmentManager().beginTransaction()
                .replace(R.id.main_child_fragment_container, SongListFragment.newInstance(musicSet), SongListFragment.class.getName())
                .commitAllowingStateLoss();

            this.activity.onFragmentChanged();
        }
    }

    // Places the expanded title next to the artwork once the views are laid out
    private void layoutTitle(boolean isProductor, AppBarLayout.LayoutParams layoutParams, int verticalPadding) {
        // Everything below measures laid-out views, so it must only be reached from the post in
        // setupHeader.
        titleView = ToolbarUtils.getTitleTextView(toolbar);
        if (titleView != null) {
            int[] titlePosition = new int[2];

            TextPaint paint = titleView.getPaint();
            int titleHeight = DensityUtil.getTextHeight(paint);
            int titleMarginStart = DensityUtil.dp2px(activity, 16);
            boolean isRtl = LayoutDirectionUtil.isRtl(activity);
            // In RTL the expanded title goes to the end side and the bottom. The collapsed title
            // follows the same side.
            this.collapsingToolbar.setExpandedTitleGravity((isRtl ? Gravity.END : Gravity.START) | Gravity.BOTTOM);
            this.collapsingToolbar.setCollapsedTitleGravity(isRtl ? Gravity.END : Gravity.START);
            if (isRtl) {
                // In RTL the margin uses the artwork's width rather than its right edge, plus 16
                // dp and another 40 dp. At density 3 with a 300 px artwork, that is 300 + 48 + 120
                // = 468 px.
                this.collapsingToolbar.setExpandedTitleMarginStart(
                    artworkView.getRight() - artworkView.getLeft() + titleMarginStart
                    + DensityUtil.dp2px(activity, 40));
            } else
            {
                // In LTR the title starts 16 dp past the artwork's right edge. For example, right
                // = 400 and density 3 give 400 + 48 = 448 px.
                this.collapsingToolbar.setExpandedTitleMarginStart(
                    artworkView.getRight() + titleMarginStart
                );
            }

            // Screen y of the artwork top is combined with the header height below, which treats
            // the header as starting at screen y 0.
            artworkView.getLocationOnScreen(titlePosition);

            // With height 1300, artwork top 700, artwork height 300 and verticalPadding 20, the
            // margin is 1300 - 700 - 300 + (300 + 20) / 2 = 460.
            if (isProductor) {
                this.collapsingToolbar.setExpandedTitleMarginBottom(
                    layoutParams.height - titlePosition[1] - artworkView.getHeight() +
                        (artworkView.getHeight() + verticalPadding)/2
                );
            } else {
                // This centres the title line on the artwork. With the same numbers and a title
                // height of 60, the margin is 300 + (300 - 60) / 2 = 420.
                this.collapsingToolbar.setExpandedTitleMarginBottom(
                    layoutParams.height - titlePosition[1] - artworkView.getHeight() +
                        (artworkView.getHeight() - titleHeight) / 2);
            }

            titleView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            // Reads the title's screen x after its alignment has been set, so buildPath gets the
            // position the title is actually drawn at.
            titleView.getLocationOnScreen(titlePosition);

            int titleStart = titlePosition[0];
            toolbar.getLocationOnScreen(titlePosition);
            // The vertical centre of the toolbar on screen, passed to buildPath as the collapsed
            // title's y.
            int center = titlePosition[1] + toolbar.getHeight() / 2;

            // headerTextView is given the same expanded margins the collapsing toolbar now uses,
            // so its drawn title matches it.
            headerTextView.setTitleMarginStart(this.collapsingToolbar.getExpandedTitleMarginStart());
            headerTextView.setTitleMarginBottom(this.collapsingToolbar.getExpandedTitleMarginBottom());

            headerTextView.buildPath(titleStart, center, paint);
        }
    }

    @Override
    protected void onLoadFinished(Object oldItem, Object newItem) {
        // Images are skipped when the expanded title is disabled, and once the activity is
        // destroyed. Both the artwork and the background use the same artwork path.
        if (collapsingToolbar.isTitleEnabled() && !activity.isDestroyed()) {
            String url = ImageViewUtils.getArtworkPath(musicSet);
            ArtworkLoader.load(artworkView, url, ImageOptions.create(musicSet.getId(), true), true);
            ArtworkLoader.loadBackground(albumArtView, url, ImageOptions.getBackgroundRes(musicSet.getId()));
        }
        toolbar.setTitle(MusicSetUtil.getSetPathName(musicSet));
        collapsingToolbar.setTitle(toolbar.getTitle());
        // Content is shown only when the set has at least one song. A count of 0 hides it.
        ViewVisibility.setContentVisible(coordinatorLayout, musicSet.getMusicCount() > 0);
    }

    /**
     * Forwards the location view to the child song list as well. Posting defers the lookup until
     * after the child transaction from setupHeader has run, and getHost guards the child manager
     * against a detached fragment.
     */
    @Override
    public void disableLocationView(final RecyclerLocationView locationView) {
        super.disableLocationView(locationView);
        if (rootView != null) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if (getHost() != null) {
                        // The cast assumes the container holds a ThemedMusicFragment, which the
                        // SongListFragment added in setupHeader must be.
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
        // Toolbar icons are white when the host is ActivityAlbumMusic or the set id is -5, -4 or
        // -8, and use the theme's text color otherwise. This tag returns true without calling
        // super.
        if ("toolbarWhite".equals(theme)) {
            int color = activity instanceof ActivityAlbumMusic || musicSet.getId() == -5 ||
                musicSet.getId() == -4 ||
                musicSet.getId() == -8 ? Color.WHITE : colorTheme.getTextColor();
            ((ThemeViewApplier) ThemeManager.getInstance().getThemeProvider().getSkinApplyListener())
                .tintChildren(toolbar, color, colorTheme.getPressedColor());
            return true;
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
            // A match on either the old or the new set counts. Only the name is copied, and both
            // titles are then rebuilt from it.
            if (oldSet.equals(musicSet) || newSet.equals(musicSet)) {
                musicSet.setName(newSet.getName());
                toolbar.setTitle(MusicSetUtil.getSetPathName(musicSet));
                collapsingToolbar.setTitle(toolbar.getTitle());
            }
        }
    }

    /**
     * Delivered through EventBus and acted on only for set id -5. The null checks cover events
     * that arrive before the fields are set.
     */
    @EventSubscriber
    public void onAlbumArtistLoaded(AlbumArtistLoadedEvent event) {
        if (headerTextView != null && musicSet != null && musicSet.getId() == -5) {
            headerTextView.setSubTitle(event.getAlbumArtist());
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Calls BaseDialog.dismissAll before the view is torn down, so no dialog outlives this
        // screen's views.
        BaseDialog.dismissAll();
        super.onDestroyView();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_more:
                // The popup is anchored to the toolbar view for the tapped item. If that view is
                // not found, no menu opens.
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
        // Returns true for every item, including ids that no case handles.
        return true;
    }
}
