/*
 * Serves as the entry point for shortcut and external intents. Shuffle and play actions start
 * playback and close the activity without building UI; search shows the search fragment;
 * recent-added and music-set extras show a playlist, album-detail or album-music fragment.
 * Playback-control fragments fill the two banner slots. onInit catches shuffle and play on launch,
 * while handleIntent serves both initView and onNewIntent. A music set from the extras with an id
 * above 1 goes through requestLoad, loadData and onDataLoaded, which shows a toast and finishes if
 * the set is missing. isNormalLaunch, set by isFromLauncher, decides whether initView applies the
 * theme itself and whether the background uses the theme's start color.
 */
package com.prisario.music.activity;

import app.util.ToastUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import audio.effect.music.equalizer.musicplayer.R;

import app.fragment.BaseFragment;

import app.base.ThemedMusicFragment;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.PanelSlideListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import album.fragment.AlbumDetailFragment;
import album.fragment.AlbumMusicFragment;
import album.fragment.BottomControlFragment;
import album.fragment.MainControlFragment;
import album.fragment.PlaylistMusicFragment;
import album.fragment.SearchFragment;

import app.common.MusicSetUtil;
import app.common.PlaybackUtils;
import app.util.ViewUtils;

import app.musicutil.AudioController;

import app.theme.ColorTheme;
import app.constant.ThemeManager;

import app.data.MusicManager;

public class ActivityShortcutLauncher extends BaseActivity {
    private RecyclerLocationView locationView;
    private SlidingUpPanelLayout slidingPanel;
    /**
     * Starts true and changes only when isFromLauncher runs. It is read by initView and
     * applyThemeToView.
     */
    private boolean isNormalLaunch = true;

    /**
     * Chooses the fragment for the intent's action or extras and swaps it into the main container.
     * Shuffle and play return early after finishing, with no fragment change.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        BaseFragment fragment;
        // Shuffle and play start playback and close at once. onNewIntent also routes here, so
        // these branches repeat onInit's.
        if ("com.prisario.music.ACTION_SHUFFLE".equals(action)) {
            AudioController.getInstance().playMusicSetOrList(MusicSetUtil.songsSet(this), null);
            finish();
            return;
        } else if ("com.prisario.music.ACTION_PLAY".equals(action)) {
            AudioController.getInstance().play();
            finish();
            return;
        } else if ("com.prisario.music.ACTION_SEARCH".equals(action)) {
            fragment = SearchFragment.newInstance();
        } else {
            // Set by the recent-added action or parsed from the extras. It stays null when the
            // type is not music_set or the JSON does not parse.
            MusicSet musicSet = null;
            if ("com.prisario.music.ACTION_RECENT_ADDED".equals(action)) {
                musicSet = MusicSetUtil.recentAddedSet(this);
                fragment = PlaylistMusicFragment.newInstance(musicSet);
            } else {
                // Reached for any other action, including none; intents built by start() carry no
                // action and land here.
                String type = intent.getStringExtra("extra_type");
                String data = intent.getStringExtra("extra_data");
                if ("music_set".equals(type)) {
                    musicSet = MusicSetUtil.fromJson(data);
                    // Only sets with an id above 1 are checked for existence. The result comes
                    // back through loadData and onDataLoaded.
                    if (musicSet != null && musicSet.getId() > 1) {
                        requestLoad(musicSet);
                    }
                }
                // With no usable set in the extras, the recent-added set is shown instead.
                if (musicSet == null) {
                    musicSet = MusicSetUtil.recentAddedSet(this);
                }
                // A set with id -6 opens AlbumDetailFragment; every other id opens
                // AlbumMusicFragment.
                fragment = musicSet.getId() == -6 ? AlbumDetailFragment.newInstance(musicSet) : AlbumMusicFragment.newInstance(musicSet);
            }
        }
        // Replaces the container content with no back stack and no animation, so a later intent
        // swaps the screen rather than stacking on it.
        showFragment(fragment, false, false);
    }

    /**
     * Sets no action, only the two extras, which handleIntent's default branch reads. A type other
     * than music_set falls back to the recent-added set.
     */
    public static void start(Context context, String type, String data) {
        Intent intent = new Intent(context, ActivityShortcutLauncher.class);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_data", data);
        context.startActivity(intent);
    }


    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        ViewUtils.setupFragmentContainer(rootView, R.id.main_fragment_container);
        locationView = findViewById(R.id.recyclerview_location);
        // Kept hidden until updateLocationView's posted check has seen which fragment fills the
        // container.
        locationView.setAllowShown(false);
        updateLocationView();

        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        slidingPanel.addPanelSlideListener(new PanelSlideListener(slidingPanel));
        // Banner fragments are placed and the intent handled only on first creation. After
        // recreation, the restored fragments stay and the intent is not replayed.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_banner, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, BottomControlFragment.newInstance(), BottomControlFragment.class.getSimpleName()).commitAllowingStateLoss();
            handleIntent(getIntent());
        }
        // For shortcut and recent-added launches, the current theme is applied explicitly at the
        // end of view setup.
        if (!isNormalLaunch) {
            applyTheme(ThemeManager.getInstance().getTheme());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shortcut_launcher;
    }

    @Override
    protected boolean onInit(Bundle savedInstanceState) {
        String action = getIntent().getAction();
        if ("com.prisario.music.ACTION_SHUFFLE".equals(action)) {
            AudioController.getInstance().playMusicSetOrList(MusicSetUtil.songsSet(this), null);
            finish();
            return true;
        } else if ("com.prisario.music.ACTION_PLAY".equals(action)) {
            AudioController.getInstance().play();
            finish();
            return true;
        } else {
            return super.onInit(savedInstanceState);
        }
    }

    @Override
    public boolean applyThemeToView(ColorTheme colorTheme, Object key, View view) {
        // Only shortcut and recent-added launches replace the activity background with the theme's
        // start color; every other key and launch goes to the base class.
        if (!isNormalLaunch && "activityBackgroundColor".equals(key)) {
            view.setBackgroundColor(((DefaultColorTheme) colorTheme).getStartColor());
            return true;
        }
        return super.applyThemeToView(colorTheme, key, view);
    }


    @Override
    protected Object loadData(Object item) {
        if (item instanceof MusicSet) {
            // Returns a Boolean telling whether the set still exists. onDataLoaded receives it as
            // newItem alongside the set as oldItem.
            return MusicManager.getInstance().isMusicSetExists((MusicSet) item);
        }
        return super.loadData(item);
    }

    @Override
    protected void onDataLoaded(Object oldItem, Object newItem) {
        // The requested music set no longer exists
        if (oldItem instanceof MusicSet && newItem instanceof Boolean && !((Boolean) newItem)) {
            ToastUtils.show(this, R.string.playlist_not_exit);
            finish();
        }
        // The base class is called even after finish(), so its own loaded-data handling still
        // runs.
        super.onDataLoaded(oldItem, newItem);
    }

    @Override
    public void onBackPressed() {
        // An expanded panel consumes the back press by collapsing; otherwise normal back handling
        // runs.
        if (slidingPanel.collapseIfExpanded()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // New intents for an existing instance take the same route, so shuffle and play also
        // finish the activity from here.
        handleIntent(intent);
    }

    @Override
    protected int getNavigationBarColor(ColorTheme colorTheme) {
        return colorTheme.getThemeColor();
    }


    @Override
    protected boolean isFromLauncher() {
        // && binds tighter than ||, so this is true when there is no intent or when the action is
        // neither ACTION_SHORTCUT nor ACTION_RECENT_ADDED. ACTION_SEARCH gives true;
        // ACTION_RECENT_ADDED gives false.
        isNormalLaunch = getIntent() == null
                || !"com.prisario.music.ACTION_SHORTCUT".equals(getIntent().getAction())
                && !"com.prisario.music.ACTION_RECENT_ADDED".equals(getIntent().getAction());
        return isNormalLaunch;
    }

    @Override
    public void updateLocationView() {
        // Does nothing while rootView is null.
        if (rootView != null) {
            // Posted so that the check runs after pending fragment transactions have been
            // committed.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    // Whatever fragment sits in the container is cast to ThemedMusicFragment. With
                    // no fragment, the location view stays hidden.
                    ThemedMusicFragment fragment = (ThemedMusicFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.main_fragment_container);
                    if (fragment != null) {
                        fragment.disableLocationView(locationView);
                    } else {
                        locationView.setAllowShown(false);
                    }
                }
            });
        }
    }

    /**
     * With addToBackStack, the current fragment is hidden and the new one added on top, so back
     * returns to the hidden one. Otherwise the container content is replaced. Each fragment is
     * tagged by its class's simple name.
     */
    public void showFragment(BaseFragment fragment, boolean addToBackStack, boolean animate) {
        final String tag = fragment.getClass().getSimpleName();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(R.anim.right_in, R.anim.fade_out, R.anim.fade_in, R.anim.right_out);
        }
        if (addToBackStack) {
            Fragment from = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
            if (from != null) {
                transaction.hide(from);
            }
            transaction.add(R.id.main_fragment_container, fragment, tag);
        } else {
            transaction.replace(R.id.main_fragment_container, fragment, tag);
        }
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // Commits even if state was already saved, so a fragment change requested after saving is
        // not refused.
        transaction.commitAllowingStateLoss();
        // Set after every commit, whichever path the transaction took.
        PlaybackUtils.setFragmentChanged(true);
    }
}
