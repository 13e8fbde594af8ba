/*
 * Shows one music set as a detail page: a collapsing header with the set's name and artwork, a
 * toolbar menu, and a child SongListFragment that lists the set's songs. newInstance stores the
 * set in the arguments, and initView reads it back, falling back to the favorite set. initView
 * then wires the views and calls setupMenu, which starts the data load and installs the child
 * list. loadData fills in the set's info through MusicManager, and onLoadFinished pushes the name
 * and artwork into the header. Every callback reads the shared musicSet field, so initView must
 * run first; afterwards set-change events and app bar scrolling keep the toolbar title current.
 */
package album.fragment;

import app.util.DensityUtil;
import app.util.StatusBarUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import audio.effect.music.equalizer.musicplayer.R;

import app.base.ThemedMusicFragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.view.index.RecyclerLocationView;

import app.constant.ThemeViewApplier;

import app.theme.ColorTheme;
import app.constant.ThemeManager;

import app.dialog.BaseDialog;
import app.dialog2.ManageArtworkDialog;
import app.common.MusicSetUtil;
import app.common.ToolbarUtils;
import app.popup.MusicSetMenu;
import app.data.MusicManager;
import app.event.MusicSetChangeEvent;
import app.image.ArtworkLoader;
import app.artwork.ImageOptions;

public class AlbumDetailFragment extends ThemedMusicFragment implements Toolbar.OnMenuItemClickListener, AppBarLayout.OnOffsetChangedListener {
    private AppBarLayout appBar;
    private ImageView cameraButton;
    private ImageView cover;
    private CollapsingToolbarLayout collapsingLayout;
    /**
     * Assigned once in initView; loadData and onItemChanged change this same object in place
     * rather than replacing it.
     */
    private MusicSet musicSet;
    private Toolbar toolbar;
    private TextView titleView;
    /**
     * Distance in pixels the app bar must collapse before onOffsetChanged shows the toolbar title;
     * set in initView.
     */
    private int titleThreshold;

    
    private void setupMenu() {
        toolbar.inflateMenu(R.menu.menu_activity_album_music);    
        // Hidden for id -5 only when the set has a path, and for ids -1, 1 and -13 whatever their
        // path; e.g. id 1 hides the item, while id -5 with a null path shows it.
        boolean hideAppwall =
                (musicSet.getId() == -5 && musicSet.getPath() != null)
                        || (musicSet.getId() == -1
                        || musicSet.getId() == 1
                        || musicSet.getId() == -13);
        toolbar.getMenu().findItem(R.id.menu_appwall).setVisible(!hideAppwall);

        // Starts the load through reloadData, which leads to loadData and onLoadFinished; those
        // write into toolbar, cover and titleView, so initView must have found them before this
        // call.
        onReady();
        // The child transaction needs an attached fragment; without a host, no list is added and
        // the activity is not notified.
        if (getHost() != null) {
            // replace, with the class name as tag, leaves at most one list in the container even
            // if this runs again; commitAllowingStateLoss does not throw when the state was
            // already saved.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_child_fragment_container,
                            SongListFragment.newInstance(musicSet),
                            SongListFragment.class.getName())
                    .commitAllowingStateLoss();
            
            // Called after the child transaction is queued, so the activity is told about the new
            // content it will show.
            activity.onFragmentChanged();
        }
    }

    /**
     * The set goes under the "set" key that getMusicSet reads; a fragment created without this
     * factory shows the favorite set instead.
     */
    public static AlbumDetailFragment newInstance(MusicSet musicSet) {
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("set", musicSet);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shown on the activity's fragment manager, not this fragment's child manager, with a request
     * built from the current set.
     */
    private void onCoverClick(View v) {
        
        ManageArtworkDialog.newInstance(ArtworkRequest.fromMusicSet(musicSet))
                .show(activity.getSupportFragmentManager(), null);
    }

    private MusicSet getMusicSet() {
        Bundle args = getArguments();
        MusicSet set = null;
        if (args != null) {
            set = args.getParcelable("set");
        }
        // Both missing arguments and a missing "set" entry lead to the favorite set, so initView
        // can call methods on musicSet without a null check.
        return set == null ? MusicSetUtil.favoriteSet(activity) : set;
    }

    @Override
    public void onReady() {
        reloadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_folder_music;
    }

    /**
     * Returns the very object MusicManager filled, so onLoadFinished and the field share it; the
     * incoming data argument is not used.
     */
    @Override
    protected Object loadData(Object data) {
        MusicManager.getInstance().loadSetInfo(musicSet);
        return musicSet;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        // Must come first: the threshold, the header title, setupMenu and every later callback
        // read musicSet.
        musicSet = getMusicSet();
        // Id -4 uses a 120 dp threshold and every other set 172 dp, turned into pixels by dp2px on
        // the next line.
        float scrThreshold = musicSet.getId() == -4 ? 120.0F : 172.0F;
        titleThreshold = DensityUtil.dp2px(activity, scrThreshold);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                });
        ToolbarUtils.enableMultiLineTitle(toolbar);

        collapsingLayout = view.findViewById(R.id.collapsing_content);

        titleView = view.findViewById(R.id.header_title);
        // Filled before loading so the header is never blank; onLoadFinished sets it again after
        // loadSetInfo has run.
        titleView.setText(MusicSetUtil.getSetPathName(musicSet));

        cover = view.findViewById(R.id.header_album);
        cameraButton = view.findViewById(R.id.header_camera);

        appBar = view.findViewById(R.id.appbar_layout);
        // From here on, each scroll of the app bar reaches onOffsetChanged, which reads musicSet
        // and titleThreshold set above.
        appBar.addOnOffsetChangedListener(this);
        cameraButton.setOnClickListener(v -> onCoverClick(v));

        // Kept last because it starts the load, whose results are written into the views found
        // above.
        setupMenu();
    }

    /**
     * Title and header text are recomputed because loadSetInfo may have changed the set; the
     * artwork options are built from the set's id. A later scroll may blank the toolbar title
     * again through onOffsetChanged.
     */
    @Override
    protected void onLoadFinished(Object fragment, Object data) {
        toolbar.setTitle(MusicSetUtil.getSetPathName(musicSet));
        ArtworkLoader.load(
                cover, musicSet, ImageOptions.create(musicSet.getId(), true), true);
        titleView.setText(MusicSetUtil.getSetPathName(musicSet));
    }

    /**
     * The child lookup is posted to run later on the main thread, after the transaction queued in
     * setupMenu has had a chance to run. The host check skips the work if the fragment was
     * detached meanwhile, and nothing is forwarded when the container holds no fragment.
     */
    @Override
    public void disableLocationView(RecyclerLocationView recyclerLocationView) {
        super.disableLocationView(recyclerLocationView);
        if (rootView != null) {
            rootView.post(
                    new Runnable() {
                            @Override
                            public void run() {
                                if (getHost() == null) {
                                    return;
                                }
                                ThemedMusicFragment themedMusicFragment =
                                        (ThemedMusicFragment)
                                                getChildFragmentManager()
                                                        .findFragmentById(
                                                                R.id.main_child_fragment_container);
                                if (themedMusicFragment == null) {
                                    return;
                                }
                                themedMusicFragment.disableLocationView(recyclerLocationView);
                            }
                        });
        }
    }

    /**
     * Only the "toolbarWhite" tag is handled here, returning true; other tags go to the base
     * class. Text color is -1, the ARGB int for opaque white, when hosted by ActivityAlbumMusic or
     * when the set id is -5, -4 or -8, and the theme's text color otherwise; icons always get the
     * pressed color.
     */
    @Override
    public boolean applyThemeToView(ColorTheme colorTheme, Object fragment, View data) {
        if ("toolbarWhite".equals(fragment)) {
            int textColor =
                    (activity instanceof ActivityAlbumMusic
                                    || musicSet.getId() == -5
                                    || musicSet.getId() == -4
                                    || musicSet.getId() == -8)
                            ? -1
                            : colorTheme.getTextColor();
            int iconColor = colorTheme.getPressedColor();
            ThemeViewApplier applier = (ThemeViewApplier) ThemeManager.getInstance().getThemeProvider().getSkinApplyListener();
            applier.tintChildren(toolbar, textColor, iconColor);
            return true;
        }
        return super.applyThemeToView(colorTheme, fragment, data);
    }

    /**
     * Acts only on a MusicSetChangeEvent whose old or new set equals this one: the new name is
     * copied into the shared set and the toolbar title refreshed, while titleView keeps its text
     * until the next load.
     */
    @Override
    public void onItemChanged(Object fragment) {
        super.onItemChanged(fragment);
        if (fragment instanceof MusicSetChangeEvent) {
            MusicSetChangeEvent event = (MusicSetChangeEvent) fragment;
            MusicSet oldItem = event.getOldSet();
            MusicSet newItem = event.getNewSet();
            if (oldItem.equals(musicSet) || newItem.equals(musicSet)) {
                musicSet.setName(newItem.getName());
                toolbar.setTitle(MusicSetUtil.getSetPathName(musicSet));
            }
        }
    }

    
    @Override
    public void onDestroyView() {
        // Open dialogs are dismissed through BaseDialog before the base class tears the view down.
        BaseDialog.dismissAll();
        super.onDestroyView();
    }

    /**
     * menu_more anchors a MusicSetMenu popup to the toolbar's view for that item; when the toolbar
     * has no such view, nothing opens. Every item, handled or not, returns true.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_more:
                View targetView = toolbar.findViewById(item.getItemId());
                if (targetView == null) {
                    break;
                }
                MusicSetMenu musicSetMenu = new MusicSetMenu(activity, musicSet);
                musicSetMenu.show(targetView);
                break;
            case R.id.menu_search:
                ActivitySearch.start(activity);
                break;
        }
        return true;
    }

    /**
     * Example: with titleThreshold 344 px and a non-empty set, offset -200 gives 200 < 344, so the
     * title is blank while the header shows the name; offset -400 shows it. A set with 0 songs
     * always shows the title.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        boolean hideTitle = musicSet.getMusicCount() != 0 && Math.abs(verticalOffset) < titleThreshold;
        toolbar.setTitle(hideTitle ? "" : MusicSetUtil.getSetPathName(musicSet));
    }
}
