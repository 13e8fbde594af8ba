/*
 * Playlist tab. loadData builds a list of four built-in sets (favorites, recently added, recently
 * played, most played) followed by the user's playlists. onLoadFinished hands that list to
 * PlaylistAdapter, which lays it out as a header row, the built-in sets, a title row, the custom
 * playlists and a trailing space row. Custom rows can be dragged to reorder them, and the new
 * order is saved through MusicManager after a delay on a background thread. The scroll position is
 * saved to ArgumentCache before a playlist opens and restored after the next load. A
 * PlaylistChangeEvent triggers a reload, and track changes refresh the recently-played and
 * most-played rows.
 */
package album.fragment;

import app.util.ArgumentCache;
import app.util.ListUtils;
import app.util.MainHandler;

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

import com.prisario.music.activity.ActivityPlaylistMusic;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import app.dialog2.BottomSetDialog;
import app.dialog2.NewPlaylistDialog;
import app.popup.PlaylistListMenu;
import app.common.MusicSetUtil;
import app.thread.DelayedTasks;

import app.data.BackgroundExecutor;
import app.data.MusicManager;

import drag.DragListener;
import drag.ItemMoveListener;
import drag.SortableCallback;

import event.PlaylistChangeEvent;

import app.constant.ThemeManager;

import app.image.ArtworkLoader;
import app.artwork.ImageOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaylistFragment extends ThemedMusicFragment {

    public static PlaylistFragment newInstance() {
        return new PlaylistFragment();
    }

    private MusicRecyclerView recyclerView;
    private PlaylistAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Both are set in loadData and read by the adapter. headerCount is the number of fixed
     * sets at the start of the list, and customCount is the number of user playlists after them.
     */
    private int headerCount;
    private int customCount;

    /**
     * Records the first visible child's adapter position and top offset for restoreScrollPosition.
     * A list sitting exactly at the top (position 0, offset 0) stores nothing and leaves the cache
     * untouched.
     */
    private void saveScrollPosition() {
        // getChildAt(0) is the first attached child, which is null when no rows are laid out.
        View rootView = layoutManager.getChildAt(0);
        if (rootView != null) {
            int top = rootView.getTop();
            int position_ = layoutManager.getPosition(rootView);
            if (top != 0 || position_ != 0) {
                ArgumentCache.put("FragmentPlaylist_lastOffset", top);
                ArgumentCache.put("FragmentPlaylist_lastPosition", position_);
            }
        }
    }

    @Override
    public void onReady() {
        // Also called at the end of initView, so each view creation starts a reload.
        reloadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    public void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recyclerview);

        adapter = new PlaylistAdapter(inflater);

        layoutManager = new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // Only custom playlists can be dragged to change their order.
        new ItemTouchHelper(new SortableCallback(new SortableCallback.SortableChecker() {
            @Override
            public boolean isSortable(int position) {
                // Only rows whose view type is TYPE_CUSTOM_PLAYLIST may be dragged, so the header,
                // the built-in sets, the title row and the space row stay fixed.
                return PlaylistFragment.this.adapter.getItemViewType(position) == PlaylistAdapter.TYPE_CUSTOM_PLAYLIST;
            }
        })).attachToRecyclerView(recyclerView);
        onReady();
    }

    @Override
    protected void onLoadFinished(Object data, Object playlists) {
        // The adapter is null before initView. The scroll position is restored after setPlaylists
        // so the target rows exist.
        if (adapter != null) {
            adapter.setPlaylists((List<MusicSet>) playlists);
            restoreScrollPosition();
        }
    }

    @Override
    public void disableLocationView(RecyclerLocationView locationView) {
        super.disableLocationView(locationView);
    }

    @Override
    public void onContentCreated(View view) {
        // Opens the playlist menu anchored to the given view, using whatever list the adapter
        // currently holds.
        new PlaylistListMenu(activity, adapter.playlists).show(view);
    }

    @Override
    protected List<MusicSet> loadData(Object data) {
        headerCount = 0;
        MusicSet favouriteMusicSet = MusicSetUtil.favoriteSet(activity);
        favouriteMusicSet.setMusicCount(MusicManager.getInstance().getMusicCount(1));
        headerCount++;

        MusicSet recentAddedMusicSet = MusicSetUtil.recentAddedSet(activity);
        MusicManager.getInstance().loadSetInfo(recentAddedMusicSet);
        headerCount++;

        MusicSet recentPlayedMusicSet = MusicSetUtil.recentPlayedSet(activity);
        MusicManager.getInstance().loadSetInfo(recentPlayedMusicSet);
        headerCount++;

        MusicSet mostPlayedMusicSet = MusicSetUtil.mostPlayedSet(activity);
        MusicManager.getInstance().loadSetInfo(mostPlayedMusicSet);
        headerCount++;

        List<MusicSet> customMusicSets = MusicManager.getInstance().getPlaylists(false);
        customCount = customMusicSets.size();

        // The capacity matches the final size exactly, which is the four built-in sets plus the
        // custom ones.
        List<MusicSet> list = new ArrayList<>(headerCount + customCount);
        list.add(favouriteMusicSet);
        list.add(recentAddedMusicSet);
        list.add(recentPlayedMusicSet);
        list.add(mostPlayedMusicSet);
        list.addAll(customMusicSets);
        return list;
    }

    protected void restoreScrollPosition() {
        // Scrolls only when both a position and an offset were cached.
        Object cachePositionValue = ArgumentCache.get("FragmentPlaylist_lastPosition", true);
        Object cacheOffsetValue = ArgumentCache.get("FragmentPlaylist_lastOffset", true);
        if (cachePositionValue != null && cacheOffsetValue != null) {
            int lastPosition = (Integer) cachePositionValue;
            int lastOffset = (Integer) cacheOffsetValue;
            layoutManager.scrollToPositionWithOffset(lastPosition, lastOffset);
        }
    }

    @Override
    public void onItemChanged(Object item) {
        super.onItemChanged(item);
        if (item instanceof PlaylistChangeEvent) {
            reloadData();
        }
    }

    @Override
    public void onCurrentMusicChanged(Music music) {
        super.onCurrentMusicChanged(music);
        // The refresh is posted with a 500 ms delay under the tag updatePlayCount. It reloads set
        // info on BackgroundExecutor and posts the row update back through MainHandler, provided
        // the host is not destroyed.
        DelayedTasks.postReplacing("updatePlayCount", new Runnable() {

            @Override
            public void run() {
                if (!isHostDestroyed()) {
                    BackgroundExecutor.execute(new Runnable() {

                        @Override
                        public void run() {
                            // Indices 2 and 3 are recently played and most played in loadData's
                            // order, shown at adapter positions 3 and 4 because the header row
                            // shifts them by one. getItemCount exceeds 4 only when the list is
                            // non-empty, since an empty list reports 1 row. The check is repeated
                            // on the main thread because the list can be replaced in between.
                            if (adapter.getItemCount() > 4) {
                                MusicManager.getInstance().loadSetInfo(adapter.playlists.get(2));
                                MusicManager.getInstance().loadSetInfo(adapter.playlists.get(3));
                                MainHandler.getInstance().post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (adapter.getItemCount() > 4) {
                                            adapter.notifyItemChanged(3);
                                            adapter.notifyItemChanged(4);
                                        }

                                    }
                                });

                            }

                        }
                    });
                }
            }
        }, 500);
    }

    private class CustomTitleViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        public CustomTitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.custom_title);
        }

        public void bindCount() {
            // Shows the custom count from the last loadData run.
            titleView.setText("(" + customCount + ")");
        }
    }

    /**
     * First row. It shows the total number of sets and holds the add-playlist and more-menu
     * buttons.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView shuffleNameView;

        private TextView shuffleCountView;

        private ImageView addView;

        private ImageView moreView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            shuffleNameView = itemView.findViewById(R.id.music_item_shuffle_name);
            shuffleCountView = itemView.findViewById(R.id.music_item_shuffle_count);
            addView = itemView.findViewById(R.id.main_playlist_add);
            addView.setImageResource(R.drawable.vector_add);
            moreView = itemView.findViewById(R.id.main_playlist_more);
            moreView.setOnClickListener(this);
            shuffleNameView.setText(R.string.playlists);

            addView.setOnClickListener(this);
        }

        public void setPlaylistCount(int count) {
            // The count is the full list size, so it includes the four built-in sets.
            shuffleCountView.setText(count + " ");
        }

        @Override
        public void onClick(View v) {
            if (v == addView) {
                NewPlaylistDialog.newInstanceForTarget(NewPlaylistDialog.ADD_TO_SET).show(getHostFragmentManager(), null);
            } else if (v == moreView) {
                new PlaylistListMenu(activity, adapter.playlists).show(v);
            }
        }

    }

    /**
     * Adapter positions map onto playlists with an offset. For built-in rows the list index is the
     * position minus 1, which skips the header. For custom rows it is the position minus 2, which
     * skips the header and the title row.
     */
    private class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveListener {

        public static final int TYPE_HEADER = 0;

        public static final int TYPE_PLAYLIST = 1;

        public static final int TYPE_CUSTOM_TITLE = 2;
        public static final int TYPE_CUSTOM_PLAYLIST = 3;
        public static final int TYPE_SPACE = 4;

        private LayoutInflater inflater;

        /**
         * Assigned in setPlaylists. The fragment also reads it for menus and for the play-count
         * refresh.
         */
        private List<MusicSet> playlists;

        PlaylistAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        private static void savePlaylistOrder(List playlists) {
            MusicManager.getInstance().updateSetSort(playlists);

        }

        private static void savePlaylistOrderAsync(final List playlists) {
            BackgroundExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    savePlaylistOrder(playlists);
                }
            });
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Moves are ignored while no list is loaded or when either position is past the last
            // row. Positions become list indices by subtracting 2, as onBindViewHolder does for
            // custom rows.
            if (playlists == null || fromPosition >= getItemCount() || toPosition >= getItemCount()) {
                return;
            }
            Collections.swap(playlists, fromPosition - 2, toPosition - 2);

            // The new list holds the same MusicSet objects, built-in sets included. Each object
            // gets its index as its sort value, and this list is what gets saved, so later swaps
            // on playlists do not reorder it.
            final List<MusicSet> changePlaylists = new ArrayList<>(playlists);
            for (int i = 0; i < changePlaylists.size(); i++) {
                changePlaylists.get(i).setSort(i);
            }
            // The save is posted under the tag updatePlaylistSort with a 1000 ms delay, then
            // handed to BackgroundExecutor.
            DelayedTasks.postTask("updatePlaylistSort", new Runnable() {

                @Override
                public void run() {
                    savePlaylistOrderAsync(changePlaylists);

                }
            }, 1000);

        }

        @Override
        public int getItemCount() {
            // When ListUtils.size reports 0, only the header row is shown. Otherwise three extra
            // rows are added.
            int count = ListUtils.size(playlists);
            if (count == 0) {
                return 1;
            }
            count += 3;//header, custom title and bottom space
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // With headerCount 4 and 2 custom playlists, the rows are: position 0 is the header,
            // 1–4 are TYPE_PLAYLIST, 5 is the custom title, 6–7 are TYPE_CUSTOM_PLAYLIST, and 8,
            // the last row, is TYPE_SPACE.
            if (position == 0) {
                return TYPE_HEADER;
            } else if (position < headerCount + 1) {
                return TYPE_PLAYLIST;
            } else if (position < headerCount + 1 + 1) {
                return TYPE_CUSTOM_TITLE;
            } else {
                if (position == getItemCount() - 1) {
                    return TYPE_SPACE;
                } else {
                    return TYPE_CUSTOM_PLAYLIST;
                }
            }
        }

        public void setPlaylists(List<MusicSet> playlists) {
            this.playlists = playlists;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Space rows get no binding. The title row is themed before its count is set, while
            // the other rows are themed after binding.
            if (holder.getItemViewType() == TYPE_HEADER) {
                ((HeaderViewHolder) holder).setPlaylistCount(ListUtils.size(playlists));
                ThemeManager.getInstance().applyTheme(holder.itemView);
            } else if (holder.getItemViewType() == TYPE_PLAYLIST) {
                MusicSet musicSet = playlists.get(position - 1);
                ((MusicSetViewHolder) holder).bind(musicSet);
                ThemeManager.getInstance().applyTheme(holder.itemView);
            } else if (holder.getItemViewType() == TYPE_CUSTOM_TITLE) {
                ThemeManager.getInstance().applyTheme(holder.itemView);
                ((CustomTitleViewHolder) holder).bindCount();
            } else if (holder.getItemViewType() == TYPE_CUSTOM_PLAYLIST) {
                MusicSet musicSet = playlists.get(position - 1 - 1);
                ((MusicSetViewHolder) holder).bind(musicSet);
                ThemeManager.getInstance().applyTheme(holder.itemView);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // TYPE_PLAYLIST and TYPE_CUSTOM_PLAYLIST both fall to the last branch and share
            // MusicSetViewHolder and its layout.
            if (viewType == TYPE_HEADER) {
                return new HeaderViewHolder(inflater.inflate(R.layout.fragment_playlist_item_header, parent, false));
            } else if (viewType == TYPE_CUSTOM_TITLE) {
                return new CustomTitleViewHolder(inflater.inflate(R.layout.fragment_custom_playlist_item_header, parent, false));
            } else if (viewType == TYPE_SPACE) {
                return new SpaceViewHolder(inflater.inflate(R.layout.fragment_play_list_space_item, parent, false));
            } else {
                return new MusicSetViewHolder(inflater.inflate(R.layout.fragment_album_list_item, parent, false));
            }

        }

    }

    /**
     * Row for one MusicSet. The drag callbacks dim it to 0.8 alpha during a drag, and bind resets
     * the alpha to 1 because views are recycled.
     */
    private class MusicSetViewHolder extends RecyclerView.ViewHolder implements DragListener, View.OnClickListener {
        ImageView albumView;
        ImageView menuView;
        TextView titleView;
        TextView artistView;

        MusicSet musicSet;

        MusicSetViewHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            menuView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onDragEnd() {
            itemView.setAlpha(1f);
        }

        @Override
        public void onDragStart() {
            itemView.setAlpha(0.8f);
        }

        public void bind(MusicSet musicSet) {
            this.musicSet = musicSet;
            ArtworkLoader.load(albumView, musicSet, ImageOptions.create(musicSet.getId(), false));
            titleView.setText(musicSet.getName());
            artistView.setText(MusicSetUtil.getSongCountText(musicSet.getMusicCount()));
            itemView.setAlpha(1f);
        }

        @Override
        public void onClick(View v) {
            // The menu icon opens BottomSetDialog for the bound set. Any other click saves the
            // scroll position first, so the list can be restored after the next load, and then
            // opens the playlist screen.
            if (v == menuView && musicSet != null) {
                BottomSetDialog.newInstance(musicSet).show(activity.getSupportFragmentManager(), null);
            } else {
                saveScrollPosition();
                ActivityPlaylistMusic.start(activity, musicSet);
            }
        }
    }

    /**
     * Blank trailing row that onBindViewHolder leaves unbound.
     */
    private class SpaceViewHolder extends RecyclerView.ViewHolder {

        public SpaceViewHolder(View itemView) {
            super(itemView);
        }
    }

}
