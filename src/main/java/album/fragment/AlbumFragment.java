/*
 * Shows the music sets selected by setId as a grid or a list: albums by default, optionally only
 * one artist's albums, or the folders, artists or genres named in the header. The view also holds
 * a count-and-sort header row, native ad slots and, for folders, a footer row. initView reads the
 * arguments and builds the ads manager, adapter, layout manager, empty-state holder and index bar,
 * then calls onReady. onReady reloads data through loadData, and onLoadFinished hands the result
 * to the adapter and the index bar. Every adapter position goes through the ads manager to find
 * its data index. The scroll position is saved in ArgumentCache when an item is opened and
 * restored after loading and on resume.
 */
package album.fragment;

import app.util.ArgumentCache;
import app.util.DensityUtil;
import app.util.FileUtil;
import app.util.ListUtils;
import app.util.ScreenUtils;
import app.util.ViewUtils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import app.adapter.IndexedAdapter;
import app.base.ThemedMusicFragment;
import app.common.MusicPreferences;
import app.common.MusicSetUtil;
import app.common.NativeAdsManager;
import app.common.ViewRtlUtils;
import app.dialog2.ArtistSortDialog;
import app.dialog2.BottomSetDialog;
import app.dialog2.GenreSortDialog;
import app.dialog2.PlaylistSortDialog;
import app.dialog2.SongSortDialog;
import app.empty.FolderFooterHolder;
import app.empty.ScanEmptyHolder;
import app.popup.MusicSetSelectMenu;

import app.base.BaseDialog;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivityMusicDirectory;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.ActivityPlaylistMusic;
import com.prisario.music.activity.LocalActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.index.IndexBarController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.recycle.MusicRecyclerView;

import app.theme.ColorTheme;
import app.constant.ThemeManager;

import app.popup.SortPopupHelper;

import app.data.MusicManager;

import app.recycler.RecyclerAdapter;
import decoration.GridSpacingDecoration;

import event.DataChangeEvent;
import event.SortChangeEvent;
import event.ViewTypeChangeEvent;

import app.image.ArtworkLoader;
import app.artwork.ImageOptions;

import java.io.File;
import java.util.List;

public class AlbumFragment extends ThemedMusicFragment {
    private MusicRecyclerView recyclerView;

    /**
     * Filled from the "artist" argument; loadData uses it only when setId is -5, to show just that
     * artist's albums.
     */
    public String artistName;
    private ScanEmptyHolder emptyHelper;
    /**
     * Selects the kind of set shown; the header labels -6 as folders, -5 as albums, -4 as artists
     * and -8 as genres, and -5 is the default when no argument is given.
     */
    private int setId;
    /**
     * Replaced on every updateLayoutManager call; it holds a GridLayoutManager in grid mode, which
     * is also a LinearLayoutManager.
     */
    private LinearLayoutManager layoutManager;
    private AlbumAdapter adapter;
    private IndexBarController indexBarController;
    /**
     * Set to true in initView before the ads manager is built; both the header count and the
     * full-width span of position 0 depend on it.
     */
    private boolean hasHeader;
    private NativeAdsManager adsManager;

    /**
     * The current decoration is kept in a view tag so the old one can be removed first; without
     * that, decorations would pile up on each call. The tag is set to null in list mode.
     */
    private void updateDivider() {
        if (recyclerView == null)
            return;
        RecyclerView.ItemDecoration itemDecoration = (RecyclerView.ItemDecoration) recyclerView.getTag(R.id.id_recycler_divider);
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration);
            itemDecoration = null;
        }
        if (layoutManager instanceof GridLayoutManager) {
            // Padding and spacing are both 16dp in landscape and 2dp in portrait, and
            // getViewTypeHeight repeats the same values.
            int padding = DensityUtil.dp2px(activity, isLandscape ? 16 : 2);
            int space = DensityUtil.dp2px(activity, isLandscape ? 16 : 2);
            itemDecoration = new GridSpacingDecoration(padding, space);
            recyclerView.setPadding(padding, space, padding, space);
            recyclerView.addItemDecoration(itemDecoration);
        } else {
            recyclerView.setPadding(0, 0, 0, 0);
        }
        recyclerView.setTag(R.id.id_recycler_divider, itemDecoration);
    }

    public static AlbumFragment newInstance(int id) {
        AlbumFragment fragment = new AlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("setId", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void restoreScrollPosition() {
        Object lastPositionObj = ArgumentCache.get("FragmentAlbum_lastPosition", true);
        Object lastOffsetObj = ArgumentCache.get("FragmentAlbum_lastOffset", true);
        // Both the position and the offset must be cached before anything is restored.
        if (lastPositionObj != null && lastOffsetObj != null) {
            int lastPosition = ((Integer) lastPositionObj);
            int lastOffset = ((Integer) lastOffsetObj);
            // This check also passes for GridLayoutManager, because it extends
            // LinearLayoutManager.
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                linearLayoutManager.scrollToPositionWithOffset(lastPosition, lastOffset);
            }
        }
    }

    private void saveScrollPosition() {
        // The first attached child gives the adapter position, and its top edge gives the pixel
        // offset to restore later.
        View firstChild = layoutManager.getChildAt(0);
        if (firstChild != null) {
            int lastOffset = firstChild.getTop();
            int lastPosition = layoutManager.getPosition(firstChild);
            // A position and offset of exactly zero are not saved, so any earlier saved values
            // stay in the cache.
            if (lastOffset != 0 || lastPosition != 0) {
                ArgumentCache.put("FragmentAlbum_lastOffset", lastOffset);
                ArgumentCache.put("FragmentAlbum_lastPosition", lastPosition);
            }
        }
    }

    @Override
    public void onReady() {
        reloadData();
    }

    @Override
    protected LoadResult loadData(Object o) {
        LoadResult result = new LoadResult();
        // An artist-filtered album list gets no directory or hidden-folders entries.
        if (setId == -5 && artistName != null) {
            result.items = MusicManager.getInstance().getAlbumsByArtist(artistName);
            result.listCount = result.items.size();
        } else {
            result.items = MusicManager.getInstance().getMusicSets(setId);
            // listCount is taken before the directory and hidden-folder entries are added, so it
            // counts only the sets returned for this setId.
            result.listCount = result.items.size();
            // For folders, the directory entry goes first and the hidden-folders entry last, and
            // each preference defaults to shown. With 10 folders and both shown, items has 12
            // entries and listCount is 10.
            if (setId == -6) {
                if (MusicPreferences.getInstance().getBoolean("show_directory", true)) {
                    result.items.add(0, MusicSetUtil.musicDirectorySet(activity));
                }
                if (MusicPreferences.getInstance().getBoolean("show_hidden_folders", true)) {
                    result.items.add(MusicSetUtil.hiddenFoldersSet(activity));
                }
            }
        }
        result.totalCount = MusicManager.getInstance().getMusicCount(-1);
        return result;
    }

    public void updateLayoutManager(boolean changed) {
        if (recyclerView == null) {
            return;
        }
        // Albums are shown as a grid, every other set type as a list
        boolean gridMode = setId == -5;
        // The first visible position is read before the manager is swapped, so the view can scroll
        // back to it afterwards.
        int firstPosition = -1;
        if (layoutManager != null) {
            firstPosition = layoutManager.findFirstVisibleItemPosition();
        }
        if (gridMode) {
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, isLandscape ? 3 : 2);
            // The header and ad rows span the whole width, and every other row takes one column.
            // In landscape, position 0 gets a span of 3 and a normal album gets 1.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (hasHeader && position == 0) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return adsManager.isAdPosition(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
            layoutManager = gridLayoutManager;
            adapter.setGridMode(true);
        } else {
            layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            adapter.setGridMode(false);
        }
        // Set the gridMode flag on the adapter before attaching the manager, so newly created
        // holders use the matching layout.
        recyclerView.setLayoutManager(layoutManager);
        if (firstPosition != -1) {
            layoutManager.scrollToPosition(firstPosition);
        }
        // The divider is rebuilt only on request, because padding and decoration differ between
        // grid and list.
        if (changed) {
            updateDivider();
        }
        // This is null during the first call from initView, so the refresh is skipped then.
        if (indexBarController != null) {
            indexBarController.refresh();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    public void initView(View view, LayoutInflater layoutInflater, Bundle bundle_arraylist) {
        hasHeader = true;
        if(getArguments() != null) {
            // Without arguments, or without the key, the fragment falls back to albums.
            setId = getArguments().getInt("setId", -5);
            artistName = getArguments().getString("artist", null);
        } else {
            setId = -5;
        }
        adsManager = new NativeAdsManager(activity, true);
        if (hasHeader) {
            adsManager.setHeaderCount(1);
        }
        // Only the folder view reserves a footer row, which becomes view type 12.
        if (setId == -6) {
            adsManager.setFooterCount(1);
        }
        recyclerView = view.findViewById(R.id.recyclerview);
        adapter = new AlbumAdapter(layoutInflater);
        // Item ids are plain positions, as getItemId shows.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        // This runs before emptyHelper and indexBarController exist, so it must not rely on them.
        updateLayoutManager(true);
        emptyHelper = new ScanEmptyHolder(recyclerView, MusicSetUtil.songsSet(activity), view.findViewById(R.id.layout_list_empty));
        emptyHelper.setLoading(true);
        RecyclerIndexBar recyclerIndexBar = view.findViewById(R.id.recyclerview_index);
        indexBarController = new IndexBarController(recyclerView, recyclerIndexBar);
        // The index bar maps positions through the ads manager, so header and ad rows do not shift
        // its jumps.
        indexBarController.setPositionMapper(adsManager);
        // Loading starts here, once every helper used by onLoadFinished is in place.
        onReady();
    }

    @Override
    protected void onLoadFinished(Object o, Object o2) {
        emptyHelper.setLoading(false);
        LoadResult result = (LoadResult) o2;
        AlbumAdapter albumAdapter = adapter;
        if (albumAdapter != null) {
            // The header count is listCount, so the added directory and hidden-folders entries are
            // not counted.
            albumAdapter.setData(result.items, result.listCount);
            // The empty state depends on the adapter count, which includes any rows that the ads
            // manager adds.
            if (adapter.getItemCount() == 0) {
                emptyHelper.show();
                if (activity instanceof LocalActivity) {
                    ((LocalActivity) activity).onListEmpty();
                }
            } else {
                emptyHelper.hide();
            }
            indexBarController.setData(setId, result.items);
        }
        // The scroll is restored after the data is set, so the saved position exists in the
        // adapter.
        restoreScrollPosition();
    }

    @Override
    protected void onUserVisible(boolean isVisibleToUser) {
        super.onUserVisible(isVisibleToUser);
        if (adapter == null) return;
        // When the fragment becomes visible, spacing and span count are reapplied for the current
        // orientation, 3 columns in landscape and 2 in portrait.
        if (adapter.gridMode) {
            updateDivider();
            if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = ((GridLayoutManager) layoutManager);
                gridLayoutManager.setSpanCount(isLandscape ? 3 : 2);
            }
        }
    }

    @Override
    public void onContentCreated(View view) {
        // The selection menu works on the adapter's current items, which include any directory or
        // hidden-folders entries.
        MusicSetSelectMenu musicSetSelectMenu = new MusicSetSelectMenu(activity, setId, adapter.items);
        musicSetSelectMenu.show(view);
    }

    @Override
    public void applyTheme(ColorTheme theme) {
        super.applyTheme(theme);
        emptyHelper.loadImage(theme);
    }

    @Override
    public void onItemChanged(Object data) {
        super.onItemChanged(data);
        // Data and sort changes reload the whole list, while a view-type change only rebuilds the
        // layout, and only for the matching setId.
        if (data instanceof DataChangeEvent || data instanceof SortChangeEvent) {
            reloadData();
        } else if (data instanceof ViewTypeChangeEvent && setId == ((ViewTypeChangeEvent) data).getSetId()) {
            updateLayoutManager(true);
        }
    }

    @Override
    public void onDestroyView() {
        // Ads and the index bar are released before the superclass tears the view down.
        adsManager.destroyAds();
        indexBarController.release();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cached position is also applied on resume, so coming back from an opened set lands
        // on the same row.
        restoreScrollPosition();
    }

    /**
     * Carries the items list, the count of real sets before any synthetic entries, and a total
     * song count.
     */
    private class LoadResult {
        List<MusicSet> items;
        int listCount;
        int totalCount;

        LoadResult() {
        }
    }

    private class HeaderViewHolder extends RecyclerAdapter.ItemHolder implements View.OnClickListener {
        TextView countText;
        ImageView selectAllButton;
        ImageView sortButton;

        public HeaderViewHolder(View view) {
            super(view);
            countText = view.findViewById(R.id.count_tv);
            sortButton = view.findViewById(R.id.image_sort_by);
            sortButton.setOnClickListener(this);
            selectAllButton = view.findViewById(R.id.image_select_all);
            selectAllButton.setOnClickListener(this);
        }

        /**
         * Other setIds show the bare number. For example, 12 with setId -5 becomes "12 " followed
         * by the albums string.
         */
        public void setCount(int count) {
            String countString = String.valueOf(count);
            if (setId == -6) {
                countString = countString + " " + activity.getString(R.string.folders);
            } else if (setId == -5) {
                countString = countString + " " + activity.getString(R.string.albums);
            } else if (setId == -4) {
                countString = countString + " " + activity.getString(R.string.artists);
            } else if (setId == -8) {
                countString = countString + " " + activity.getString(R.string.genres);
            }
            countText.setText(countString);
        }

        @Override
        public void onClick(View view) {
            // The sort dialog depends on setId, and albums use the song sort dialog. For any other
            // setId the button does nothing.
            if (view == sortButton) {
                BaseDialog dialog = null;
                if (setId == -6) {
                    dialog = PlaylistSortDialog.create();
                    dialog.show(activity.getSupportFragmentManager(), null);
                } else if (setId == -5) {
                    dialog = SongSortDialog.create();
                    dialog.show(activity.getSupportFragmentManager(), null);
                } else if (setId == -4) {
                    dialog = ArtistSortDialog.create();
                    dialog.show(activity.getSupportFragmentManager(), null);
                } else if (setId == -8) {
                    dialog = GenreSortDialog.newInstance();
                    dialog.show(activity.getSupportFragmentManager(), null);
                }
            } else if (view == selectAllButton) {
                // With a null selected set and an offset of 0, the editor opens with nothing
                // preselected.
                ActivityMusicSetEdit.startEditor(activity, setId, adapter.items, null, 0);
            }
        }
    }

    private class ItemViewHolder extends RecyclerAdapter.ItemHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView albumImage;
        TextView artistText;
        TextView descriptionText;
        MusicSet musicSet;
        ImageView menuButton;
        TextView titleText;

        public ItemViewHolder(View view) {
            super(view);
            albumImage = view.findViewById(R.id.music_item_album);
            menuButton = view.findViewById(R.id.music_item_menu);
            titleText = view.findViewById(R.id.music_item_title);
            artistText = view.findViewById(R.id.music_item_artist);
            descriptionText = view.findViewById(R.id.music_item_des);
            ViewRtlUtils.applyRtlAlignment(titleText, artistText);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // Album subtitles are cut in the middle and the others at the end.
            artistText.setEllipsize(setId == -5 ? TextUtils.TruncateAt.MIDDLE : TextUtils.TruncateAt.END);
        }

        @Override
        public void onClick(View view) {
            // The menu button's listener is attached in onBindViewHolder, and every other click
            // reaches this method through itemView.
            if (view == menuButton) {
                BottomSetDialog dialog = BottomSetDialog.newInstance(musicSet);
                dialog.show(activity.getSupportFragmentManager(), null);
            } else {
                // The position is saved before leaving, so restoreScrollPosition can return here
                // later.
                saveScrollPosition();
                // Ids -14 and -16 are the hidden-folders and directory entries added in loadData,
                // and -6 items open the playlist-music screen.
                if (musicSet.getId() == -14) {
                    ActivityHiddenFolders.start(activity);
                } else if (musicSet.getId() == -6) {
                    ActivityPlaylistMusic.start(activity, musicSet);
                } else if (musicSet.getId() == -16) {
                    ActivityMusicDirectory.start(activity);
                } else {
                    ActivityAlbumMusic.start(activity, musicSet, true);
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning false for the two synthetic entries leaves the long press unhandled, so
            // they never enter the editor.
            if (musicSet.getId() == -14 || musicSet.getId() == -16) {
                return false;
            } else {
                // The row's top offset is passed so the editor can line up with the pressed item.
                ActivityMusicSetEdit.startEditor(activity, setId, adapter.items, musicSet, view.getTop());
                return true;
            }
        }
    }

    private class AlbumAdapter extends IndexedAdapter<RecyclerView.ViewHolder> {
        private boolean gridMode;
        private List<MusicSet> items;
        private LayoutInflater inflater;
        private int totalCount;

        public AlbumAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        protected int getViewTypeHeight(int viewType) {
            if (viewType == 2) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
                    int padding = isLandscape ? DensityUtil.dp2px(activity, 16f) : DensityUtil.dp2px(activity, 2f);
                    int spacing = isLandscape ? DensityUtil.dp2px(activity, 16f) : DensityUtil.dp2px(activity, 2f);
                    int space = ScreenUtils.getScreenWidth(activity) / spanCount - padding * 2 + spacing * 2;
                    return space + DensityUtil.dp2px(activity, 64f);
                }
            }
            // Every non-grid row type uses the shared fixed item height.
            return SortPopupHelper.getItemHeight(activity);
        }

        @Override
        public int getItemCount() {
            int count = ListUtils.size(items);
            // The ads manager adds its header, ad and footer slots to the data count.
            return adsManager.toAdapterCount(count);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so any row that moves gets a new id.
            return position;
        }

        // 100: header, 5000: native ad, 12: folder footer, 2: grid item
        @Override
        public int getItemViewType(int position) {
            // The checks run in order: header, then ad slot, then footer, and any other position
            // is a data row.
            if (adsManager.isHeaderPosition(position)) {
                return 100;
            } else if (adsManager.isAdPosition(position)) {
                return 5000;
            } else if (adsManager.isFooterPosition(position, ListUtils.size(items))) {
                return 12;
            } else {
                // List mode takes its view type from IndexedAdapter.
                return gridMode ? 2 : super.getItemViewType(position);
            }
        }

        public void setData(List<MusicSet> data, int total) {
            // totalCount is the header number taken from listCount, not the loaded total song
            // count.
            this.items = data;
            this.totalCount = total;
            notifyDataSetChanged();
        }

        /**
         * Nothing is redrawn here, because updateLayoutManager sets a new layout manager right
         * after, which rebinds the rows.
         */
        public void setGridMode(boolean gridMode) {
            this.gridMode = gridMode;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == 100) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.setCount(totalCount);
                ThemeManager.getInstance().applyTheme(holder.itemView);
            } else if (holder.getItemViewType() == 12) {
                // the footer is themed when it is created
            } else if (holder.getItemViewType() == 5000) {
                NativeAdsManager.NativeAdViewHolder adViewHolder = (NativeAdsManager.NativeAdViewHolder) holder;
                adViewHolder.bindStyle(ThemeManager.getInstance().getTheme());
            } else {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                // Subtracting the header and ad slots gives the index into items.
                int realPos = adsManager.toDataPosition(position);
                MusicSet musicSet = items.get(realPos);
                int option;
                // For folder items the name is a path: the title shows the last segment, the
                // subtitle shows the full path and the description shows the song count.
                if (musicSet.getId() == -6) {
                    option = ImageOptions.forFolder(FileUtil.getFolderType(musicSet.getName()));
                    itemViewHolder.titleText.setText(new File(musicSet.getName()).getName());
                } else {
                    // The image options depend on the set id and on grid mode.
                    option = ImageOptions.create(musicSet.getId(), gridMode);
                    itemViewHolder.titleText.setText(musicSet.getName());
                }
                ArtworkLoader.load(itemViewHolder.albumImage, musicSet, option);

                // hidden folders and directory entries show no subtitle or menu
                boolean isHiddenType = musicSet.getId() == -14 || musicSet.getId() == -16;
                ViewUtils.setHidden(itemViewHolder.artistText, isHiddenType);
                ViewUtils.setHidden(itemViewHolder.menuButton, isHiddenType);
                // The description view can be null when the inflated layout has no view with that
                // id.
                if (itemViewHolder.descriptionText != null) {
                    ViewUtils.setHidden(itemViewHolder.descriptionText, isHiddenType);
                }
                if (musicSet.getId() == -6) {
                    itemViewHolder.artistText.setText(musicSet.getName());
                    if (itemViewHolder.descriptionText != null) {
                        itemViewHolder.descriptionText.setText(MusicSetUtil.getSongCountText(musicSet.getMusicCount()));
                    }
                } else {
                    itemViewHolder.artistText.setText(MusicSetUtil.getSetTitle(musicSet));
                }
                itemViewHolder.musicSet = musicSet;
                // The listener is attached on every bind, so the holder's current musicSet is the
                // one used.
                itemViewHolder.menuButton.setOnClickListener(itemViewHolder);
                ThemeManager.getInstance().applyTheme(holder.itemView);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 100) {
                return new HeaderViewHolder(inflater.inflate(R.layout.fragment_album_header, parent, false));
            } else if (viewType == 5000) {
                return new NativeAdsManager.NativeAdViewHolder(adsManager.createAdContainer(R.layout.layout_native_banner_item));
            } else if (viewType == 12) {
                FolderFooterHolder footerHolder = new FolderFooterHolder(inflater.inflate(R.layout.fragment_folder_footer, parent, false));
                footerHolder.bindTheme(ThemeManager.getInstance().getTheme());
                return footerHolder;
            } else {
                // The grid item layout wins in grid mode; otherwise folders use the folder row and
                // everything else the album row.
                int layoutRes = gridMode ? R.layout.fragment_album_grid_item : setId == -6 ? R.layout.fragment_folder_list_item : R.layout.fragment_album_list_item;
                View view = inflater.inflate(layoutRes, parent, false);
                return new ItemViewHolder(view);
            }
        }
    }
}
