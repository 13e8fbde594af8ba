/*
 * Shows the songs of one music set in a vertical RecyclerView, with header rows, native ad rows,
 * an index bar and an activity-owned location view. The set comes from the fragment arguments.
 * initView wires the list and calls onReady, which triggers the inherited reloadData; loadData
 * builds a LoadResult that onLoadFinished hands to the adapter, the empty placeholder, the index
 * bar and the optional artist header. Adapter positions include header and ad rows while list
 * positions do not, so conversions in both directions go through nativeAdsManager. The playing row
 * is kept as an adapter position and is refreshed on music changes, or later through
 * pendingRefresh while the fragment is not resumed.
 */
package album.fragment;

import app.common.CommonUtils;
import app.util.DensityUtil;
import app.util.DrawableUtils;
import app.util.LayoutDirectionUtil;
import app.util.ListUtils;
import app.util.ViewUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import app.base.ThemedMusicFragment;

import app.empty.ArtistHeader;
import app.empty.LoadingPlaceholder;
import app.empty.PlaylistEmptyHolder;
import app.empty.ScanEmptyHolder;

import app.adapter.IndexedAdapter;

import app.thread.ThreadPools;

import app.popup.MusicSetMenu;

import app.dialog2.BottomMusicDialog;
import app.dialog2.MusicSetSortDialog;

import app.common.MusicPreferences;
import app.common.MusicSetUtil;
import app.common.NativeAdsManager;
import app.common.ViewRtlUtils;

import app.musicutil.AudioController;
import app.musicutil.MusicListUtil;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivityPlaylistMusic;
import com.prisario.music.activity.LocalActivity;
import com.prisario.music.activity.ActivityMusicPlay;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.index.IndexBarController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;

import app.theme.ColorTheme;
import app.theme.SkinApplyListener;
import app.constant.ThemeManager;

import app.popup.SortPopupHelper;

import app.data.MusicManager;

import app.bus.EventBus;

import drag.DragListener;
import drag.ItemMoveListener;
import drag.SortableCallback;

import event.AlbumArtistLoadedEvent;
import event.MusicChangedEvent;

import app.image.ArtworkLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Everything below depends on initView having run first, because the callbacks read recyclerView,
 * adapter and nativeAdsManager without null checks.
 */
public class SongListFragment extends ThemedMusicFragment {
    private IndexBarController indexBarController;
    private MusicRecyclerView recyclerView;
    private LoadingPlaceholder emptyPlaceHolder;
    private LinearLayoutManager layoutManager;
    private MusicAdapter adapter;
    private ArtistHeader artistHeader;
    private MusicSet musicSet;
    private NativeAdsManager nativeAdsManager;
    private RecyclerLocationView mRecyclerLocationView;

    /**
     * The set is stored under the key "set", which getSetArgument reads back.
     */
    public static SongListFragment newInstance(MusicSet musicSet) {
        SongListFragment fragment = new SongListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", musicSet);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Counts the rows before the first song: one for the shuffle/sort header when hasHeader is
     * true, plus one for the artist header when present. For an artist set (id -4) this gives 2,
     * otherwise 1.
     */
    private int getHeaderCount() {
        if (artistHeader != null) {
            return hasHeader ? 2 : 1;
        } else {
            return hasHeader ? 1 : 0;
        }
    }

    /**
     * Passed to SortableCallback to tell draggable rows apart; it only excludes positions
     * nativeAdsManager reports as header positions.
     */
    private boolean isMusicPosition(int position) {
        return !nativeAdsManager.isHeaderPosition(position);
    }

    /**
     * Falls back to the all-songs set when there are no arguments or no set under "set", so
     * musicSet is never null after initView.
     */
    private MusicSet getSetArgument() {
        Bundle bundle = getArguments();
        MusicSet set = bundle != null ? (MusicSet) bundle.getParcelable("set") : null;
        if (set == null) {
            return MusicSetUtil.songsSet(activity);
        }
        return set;
    }

    /**
     * Set in initView before getHeaderCount is first called; the header count handed to
     * nativeAdsManager depends on it.
     */
    private boolean hasHeader;

    @Override
    public void onReady() {
        reloadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    public void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // musicSet must be resolved first, because the header, ads, empty holder, stable ids and
        // drag support below all branch on its id.
        musicSet = getSetArgument();

        hasHeader = true;
        // Only id -4 gets an artist header; loadData fills LoadResult.sets for the same id.
        if (musicSet.getId() == -4) {
            artistHeader = new ArtistHeader(activity);
        }
        nativeAdsManager = new NativeAdsManager(activity, musicSet.getId() != -1);
        // getHeaderCount reads artistHeader and hasHeader, so this must follow both assignments
        // and come before the adapter is used.
        nativeAdsManager.setHeaderCount(getHeaderCount());
        recyclerView = view.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new MusicAdapter(inflater);
        // Stable ids only for negative ids; getItemId then returns the adapter position itself.
        adapter.setHasStableIds(musicSet.getId() < 0);
        recyclerView.setAdapter(adapter);

        // Id -2 gets the playlist empty holder with the recent-empty layout; every other id gets
        // the scan empty holder with the list-empty layout.
        emptyPlaceHolder = musicSet.getId() != -2 ? new ScanEmptyHolder(recyclerView, musicSet, view.findViewById(R.id.layout_list_empty)) : new PlaylistEmptyHolder(recyclerView, musicSet, view.findViewById(R.id.layout_recent_empty));
        // Stays in the loading state until onLoadFinished clears it.
        emptyPlaceHolder.setLoading(true);
        nativeAdsManager.setAdsEnabled(true);
        // sets with a positive id can be reordered by dragging
        if (musicSet.getId() > 0) {
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SortableCallback(this::isMusicPosition));
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }
        RecyclerIndexBar recyclerIndexBar = view.findViewById(R.id.recyclerview_index);
        indexBarController = new IndexBarController(recyclerView, recyclerIndexBar);
        // The index bar gets nativeAdsManager as its mapper, so index jumps skip header and ad
        // rows.
        indexBarController.setPositionMapper(nativeAdsManager);

        // The location view belongs to the activity layout, not to this fragment's view, which is
        // why onDestroyView detaches the list from it.
        mRecyclerLocationView = activity.findViewById(R.id.recyclerview_location);
        mRecyclerLocationView.setCollapsedAppBar(true);
        // Runs before any data is loaded, so the position handed over is the adapter's initial -1.
        updateLocation();
        onReady();
    }

    @Override
    protected void onLoadFinished(Object loader, Object data) {
        emptyPlaceHolder.setLoading(false);
        LoadResult result = (LoadResult) data;
        // setMusics resets playingPosition to -1, so the playing row has to be looked up again
        // right after.
        adapter.setMusics(result.musicList);
        // Writing the count back into the set lets HeaderViewHolder.bind show it through
        // getMusicCount.
        musicSet.setMusicCount(result.count);

        adapter.updatePlaying(AudioController.getInstance().getCurrentMusic());
        // The check uses the adapter count, which nativeAdsManager derives from the list size, not
        // the raw list size.
        if (adapter.getItemCount() == 0) {
            emptyPlaceHolder.show();
            if (activity instanceof LocalActivity) {
                ((LocalActivity) activity).onListEmpty();
            }
        } else {
            emptyPlaceHolder.hide();
        }
             // The index bar receives the raw song list, without header or ad rows.
             indexBarController.setData(musicSet, adapter.musics);

        if (artistHeader != null) {
            artistHeader.setAlbums(result.sets);
        }
    }

    @Override
    public void disableLocationView(RecyclerLocationView locationView) {
        super.disableLocationView(locationView);
        // Re-allows the location view after the base class handling.
        locationView.setAllowShown(true);
    }

    @Override
    public void onContentCreated(View content) {
        new MusicSetMenu(activity, musicSet).show(content);
    }

    @Override
    public void applyTheme(ColorTheme theme) {
        super.applyTheme(theme);
        if (emptyPlaceHolder != null) {
            emptyPlaceHolder.loadImage(theme);
        }
        // A full rebind re-applies the theme, because every bind calls ThemeManager.applyTheme on
        // the row.
        if (adapter != null && adapter.getItemCount() > 0) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemChanged(Object event) {
        // Every entry equal to the changed song by CommonUtils.isEqual is updated in place, not
        // just the first match.
        if (event instanceof MusicChangedEvent) {
            Music music = ((MusicChangedEvent) event).getMusic();
            if (adapter.musics != null) {
                for (Music music1 : adapter.musics) {
                    if (CommonUtils.isEqual(music1, music)) {
                        music1.updateFrom(music);
                    }
                }
            }
        }
    }

    /**
     * Built in loadData and consumed in onLoadFinished. sets is filled only for the artist
     * set.
     */
    private class LoadResult {
        List<Music> musicList;
        int count;
        ArrayList<MusicSet> sets;
    }

    @Override
    public void onDestroyView() {
        // Ads, the index bar and the activity-owned location view are released before the base
        // class tears down the view.
        nativeAdsManager.destroyAds();
        indexBarController.release();
        mRecyclerLocationView.clearRecyclerView(recyclerView);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The artist header stops taking clicks while paused; onResume turns it back on.
        if (artistHeader != null) {
            artistHeader.setClickable(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (artistHeader != null) {
            artistHeader.setClickable(true);
        }

        // Applies a playing-song change that arrived while not resumed; see onCurrentMusicChanged.
        if (pendingRefresh) {
            pendingRefresh = false;
            adapter.updatePlaying(AudioController.getInstance().getCurrentMusic());
        }
    }

    /**
     * Attaches the list to the location view and points it at the current playing adapter
     * position; safe to call before the location view is found.
     */
    public void updateLocation() {
        if (mRecyclerLocationView != null) {
            mRecyclerLocationView.setRecyclerView(recyclerView);
            mRecyclerLocationView.setPosition(adapter.playingPosition);
        }
    }

    @Override
    protected LoadResult loadData(Object arg0) {
        // count is always the size of the full list returned for the set.
        LoadResult result = new LoadResult();
        List<Music> musicList = MusicManager.getInstance().getMusicList(musicSet);
        result.count = musicList.size();
        result.musicList = musicList;
        if (ListUtils.size(musicList) > 0) {
            // Uses the set's artist when it has one, otherwise the first song's artist; nothing is
            // posted for an empty list.
            EventBus.getInstance().post(new AlbumArtistLoadedEvent(musicSet.getArtist() == null ? musicList.get(0).getArtist() : musicSet.getArtist()));
        }
        if (musicSet.getId() == -4) {
            result.sets = MusicManager.getInstance().getAlbumsByArtist(musicSet.getName());
        }
        return result;
    }

    /**
     * Set while the fragment is not resumed and consumed in onResume.
     */
    private boolean pendingRefresh;

    @Override
    public void onCurrentMusicChanged(Music music) {
        // For ids -2 and -11 the whole list is reloaded 500 ms after the change; postDelayed on
        // the view runs it on the UI thread, and nothing is scheduled before the view exists.
        if (musicSet.getId() == -2 || musicSet.getId() == -11) {
            if (recyclerView != null) {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadData();
                    }
                }, 500);
            }
        }
        // Highlighting is only updated while resumed; otherwise it is deferred to onResume.
        if (isResumed()) {
            adapter.updatePlaying(music);
        } else {
            pendingRefresh = true;
        }
    }

    /**
     * One song row; music holds the song last bound and is what clicks, the menu and long-press
     * act on.
     */
    private class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, DragListener {
        ImageView albumView;
        ImageView menuView;
        TextView titleView;
        TextView artistView;
        TextView durationView;
        PlayStateView stateView;
        Music music;

        public MusicViewHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            durationView = itemView.findViewById(R.id.music_item_duration);
            stateView = itemView.findViewById(R.id.music_item_state);
            ViewRtlUtils.applyRtlAlignment(titleView, artistView);

            itemView.setOnClickListener(this);
            menuView.setOnClickListener(this);
            // Long-press editing is only registered for sets with negative ids.
            if (musicSet.getId() < 0) {
                itemView.setOnLongClickListener(this);
            }
        }

        @Override
        public void onDragEnd() {
            // saveSortOrder does nothing unless onItemMove marked the list dirty during this drag.
            itemView.setAlpha(1.0f);
            adapter.saveSortOrder();
        }

        @Override
        public void onDragStart() {
            itemView.setAlpha(0.8f);
        }

        public void bind(Music music, boolean playing) {
            // The theme is applied on every bind, so recycled rows pick up theme changes.
            ThemeManager.getInstance().applyTheme(itemView);
            this.music = music;
            titleView.setText(music.getTitle());
            artistView.setText(music.getArtist());
            durationView.setText(MusicListUtil.formatTime(music.getDuration()));
            ArtworkLoader.load(albumView, music, R.drawable.vector_default_music);
            updatePlayState(playing);
            // Resets any alpha left from a drag, since onDragStart dims the view to 0.8.
            itemView.setAlpha(1f);
        }

        public void updatePlayState(boolean playing) {
            ColorTheme colorTheme = ThemeManager.getInstance().getTheme();
            // A playing row swaps the duration for the play-state view and tints both texts with
            // the theme colour.
            if (playing) {
                durationView.setVisibility(View.GONE);
                stateView.setVisibility(View.VISIBLE);
                titleView.setTextColor(colorTheme.getThemeColor());
                artistView.setTextColor(colorTheme.getThemeColor());
            } else {
                durationView.setVisibility(View.VISIBLE);
                stateView.setVisibility(View.GONE);
                titleView.setTextColor(colorTheme.getTextColor());
                artistView.setTextColor(colorTheme.getSecondaryTextColor());
            }
        }

        @Override
        public void onClick(View v) {
            if (v == menuView) {
                BottomMusicDialog.newInstance(music, musicSet).show(activity.getSupportFragmentManager(), null);
            } else {
                // A copy of the list is queued, so later swaps or reloads in the adapter do not
                // change the playback queue.
                List<Music> musics = new ArrayList<>(adapter.musics);
                // Operation is 1 when the track-click preference is on, otherwise 2; the same
                // preference decides whether the player screen opens.
                int operation = MusicPreferences.getInstance().isTrackClickOperation() ? 1 : 2;
                AudioController.getInstance().playMusicListAt(musicSet, musics, music, operation);
                if (MusicPreferences.getInstance().isTrackClickOperation()) {
                    AndroidUtil.start(activity, ActivityMusicPlay.class);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long-press unconsumed for positive ids.
            if (musicSet.getId() > 0) {
                return false;
            }
            // The row's top offset is passed along with the set and the pressed song.
            ActivityEdit.open(activity, musicSet, music, v.getTop());
            return true;
        }

    }

    /**
     * Holds the song list and the playing row; playingPosition is an adapter position, while
     * indexes into musics are data positions.
     */
    private class MusicAdapter extends IndexedAdapter<RecyclerView.ViewHolder> implements ItemMoveListener {
        /**
         * -1 means no row is highlighted.
         */
        private int playingPosition = -1;
        private List<Music> musics;
        /**
         * Set by onItemMove and cleared by saveSortOrder, so each drag writes the order at most
         * once.
         */
        private boolean dirty;
        private LayoutInflater inflater;

        MusicAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        private static void saveOrder(List<Music> musics, int setId) {
            MusicManager.getInstance().updateSortOrder(musics, setId);
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Both positions are converted to list indexes; a move touching a header or ad row
            // yields an out-of-range index and is ignored.
            int from = nativeAdsManager.toDataPosition(fromPosition);
            int to = nativeAdsManager.toDataPosition(toPosition);
            if (ListUtils.isOutOfRange(musics, from) || ListUtils.isOutOfRange(musics, to)) {
                return;
            }
            // The highlight follows the swap; the comparison uses adapter positions because
            // playingPosition stores one.
            if (playingPosition == fromPosition) {
                playingPosition = toPosition;
            } else if (playingPosition == toPosition) {
                playingPosition = fromPosition;
            }
            Collections.swap(musics, from, to);
            dirty = true;
        }

        @Override
        protected int getViewTypeHeight(int viewType) {
            // Row heights for IndexedAdapter: the artist header (type 4) is the album recycler
            // height plus 40 dp, the shuffle header (type 1) is 48 dp, and every other type, ads
            // included, uses the sort popup item height.
            if (viewType == 4) {
                return LayoutDirectionUtil.getDimenPixelSize(activity, R.dimen.album_recycler_height) + DensityUtil.dp2px(activity, 40);
            } else if (viewType == 1) {
                return DensityUtil.dp2px(activity, 48);
            }
            return SortPopupHelper.getItemHeight(activity);
        }

        @Override
        public int getItemCount() {
            // Converts the song count into a row count that includes headers and ads.
            return nativeAdsManager.toAdapterCount(ListUtils.size(musics));
        }

        @Override
        public long getItemId(int position) {
            return musicSet.getId() < 0 ? position : super.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            // View types: 4 is the artist header and only at position 0, 1 any other header row,
            // 5000 an ad, 2 a song.
            if (nativeAdsManager.isHeaderPosition(position)) {
                return artistHeader != null && position == 0 ? 4 : 1;
            } else if (nativeAdsManager.isAdPosition(position)) {
                return 5000;
            }
            return 2;
        }

        public void saveSortOrder() {
            if (dirty) {
                dirty = false;
                // The list and id are copied on the calling thread, so the IO task does not see
                // later swaps.
                final List<Music> list = new ArrayList<Music>(musics);
                final int setId = musicSet.getId();
                ThreadPools.getIoExecutor().execute(() -> saveOrder(list, setId));
            }
        }

        public void setMusics(List<Music> musics) {
            this.musics = musics;
            playingPosition = -1;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Type 4 needs no binding; its view comes ready-made from ArtistHeader.
            if (holder.getItemViewType() == 5000) {
                ((NativeAdsManager.NativeAdViewHolder) holder).bindStyle(ThemeManager.getInstance().getTheme());
            } else if (holder.getItemViewType() == 4) {
                // the artist header view holds its own content
            } else if(holder.getItemViewType()==1){
                ((HeaderViewHolder) holder).bind(musicSet);
            } else {
                // Song rows are mapped back to a list index before lookup.
                Music music = musics.get(nativeAdsManager.toDataPosition(position));
                ((MusicViewHolder) holder).bind(music, position == playingPosition);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new HeaderViewHolder(inflater.inflate(R.layout.fragment_music_item_random, parent, false));
            } else if (viewType == 4) {
                // Reuses the single view from artistHeader rather than inflating a new one.
                return new SpaceViewHolder(artistHeader.getHeaderView());
            } else if (viewType == 5000) {
                return new NativeAdsManager.NativeAdViewHolder(nativeAdsManager.createAdContainer(R.layout.layout_native_banner_item));
            }
            return new MusicViewHolder(inflater.inflate(R.layout.fragment_music_list_item, parent, false));
        }

        public void setPlayingPosition(int playingPosition) {
            // Only the old and new rows are rebound, with payloads false and true; out-of-range
            // positions such as -1 are skipped.
            if (this.playingPosition == playingPosition) {
                return;
            }
            int oldPosition = this.playingPosition;
            this.playingPosition = playingPosition;
            if (oldPosition >= 0 && oldPosition < getItemCount()) {
                notifyItemChanged(oldPosition, false);
            }

            if (playingPosition >= 0 && playingPosition < getItemCount()) {
                notifyItemChanged(playingPosition, true);
            }

        }

        void updatePlaying(Music music) {
            // indexOf gives -1 for a song not in the list, and an empty or null list also gives
            // -1, before conversion to an adapter position.
            int position = ListUtils.size(musics) == 0 ? -1 : musics.indexOf(music);
            position = nativeAdsManager.toAdapterPosition(position);
            setPlayingPosition(position);
            // Keeps the location view in step with the highlighted row.
            mRecyclerLocationView.setPosition(position);
        }
    }

    /**
     * Header row with the song count and the add, sort, select, shuffle and play-all controls.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, SkinApplyListener {
        private TextView countView;
        private ImageView addButton, sortButton, selectButton;
        private View topSpace;
        private MusicSet setInfo;
        private View mShuffleLayout;
        private View mPlayAllView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            topSpace = itemView.findViewById(R.id.item_top_space);
            sortButton = itemView.findViewById(R.id.music_item_sort);
            sortButton.setVisibility(View.VISIBLE);
            sortButton.setOnClickListener(this);
            countView = itemView.findViewById(R.id.music_item_count);
            addButton = itemView.findViewById(R.id.music_item_add);
            selectButton = itemView.findViewById(R.id.music_item_select);
            selectButton.setVisibility(View.VISIBLE);
            selectButton.setOnClickListener(this);
            mShuffleLayout = itemView.findViewById(R.id.shuffle_layout);
            mShuffleLayout.setOnClickListener(this);
            mPlayAllView = itemView.findViewById(R.id.play_all);
            mPlayAllView.setOnClickListener(this);
            // The add button is only shown for sets with positive ids.
            if (musicSet.getId() > 0) {
                addButton.setVisibility(View.VISIBLE);
                addButton.setOnClickListener(this);
            } else {
                addButton.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean applyThemeToView(ColorTheme theme, Object name, View view) {
            // Only the view named "headerContainer" gets a themed round selector with a 22 dp
            // radius; the method returns false for any other name.
            if ("headerContainer".equals(name)) {
                ViewUtils.setBackground(view, DrawableUtils.createRoundSelector(234881023, theme.getThemeColor(), DensityUtil.dp2px(activity, 22)));
                return true;
            }
            return false;
        }

        public void bind(MusicSet musicSet) {
            this.setInfo = musicSet;
            // The top spacer is hidden when hosted by the album or playlist activities and shown
            // elsewhere.
            if (getActivity() instanceof ActivityAlbumMusic
                    || getActivity() instanceof ActivityPlaylistMusic) {
                topSpace.setVisibility(View.GONE);
            } else {
                topSpace.setVisibility(View.VISIBLE);
            }

            ThemeManager.getInstance().applyTheme(itemView, this);
            // Shows the count stored by onLoadFinished.
            countView.setText(MusicSetUtil.getSongCountText(setInfo.getMusicCount()));
        }

        @Override
        public void onClick(View v) {
            if (addButton == v) {
                ActivityMusicSelect.start(activity, musicSet);
            } else if (sortButton == v) {
                MusicSetSortDialog.newInstance(musicSet).show(activity.getSupportFragmentManager(), null);
            } else if (selectButton == v) {
                ActivityEdit.open(activity, musicSet, null, 0);
            } else if (v == mShuffleLayout) {
                // Shuffle hands over a copy of the list, while play-all starts at index 0 of the
                // adapter's own list; both are skipped for an empty list.
                if (ListUtils.size(adapter.musics) > 0) {
                    AudioController.getInstance().playMusicSetOrList(musicSet, new ArrayList<>(adapter.musics));
                }
            } else if (v == mPlayAllView) {
                if (ListUtils.size(adapter.musics) > 0) {
                    AudioController.getInstance().setMusicListAt(adapter.musics, 0);
                }
            }
        }
    }

    /**
     * Plain holder that wraps the artist header view, which binds its own content.
     */
    private class SpaceViewHolder extends RecyclerView.ViewHolder {

        SpaceViewHolder(View itemView) {
            super(itemView);
        }
    }
}
