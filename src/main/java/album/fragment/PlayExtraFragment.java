/*
 * Shows the current play queue as a reorderable list under a collapsing toolbar, with a
 * position/size title and buttons that replay or clear the queue. initView builds the views and
 * then calls onReady, which loads the adapter from AudioController; onCurrentMusicChanged later
 * moves the highlight and refreshes the title. Rows are dragged only from their handle through the
 * shared ItemTouchHelper. Each accepted move swaps both the adapter's list and the controller's
 * queue at the same positions. The fragment-level moved flag is shared by the holder's drag
 * callbacks and the adapter, and decides whether the queue is saved when a drag ends.
 */
package album.fragment;

import app.util.ClickGuard;
import app.util.ColorUtil;
import app.util.DrawableUtils;
import app.util.ScreenUtils;
import app.util.StatusBarUtils;
import app.util.ToastUtils;
import app.util.ViewUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import app.base.ThemedMusicFragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import app.empty.ScanEmptyHolder;

import app.dialog2.CommonDialog;
import app.dialog2.MusicDetailDialog2;

import app.binding.DialogData;

import app.popup.MusicAddMenu;

import app.common.ScaleBounceAnimator;
import app.common.ToolbarUtils;

import app.theme.ColorTheme;
import app.theme.SkinApplyListener;
import app.constant.ThemeManager;

import app.musicutil.AudioController;
import app.musicutil.MusicListUtil;

import drag.DragListener;
import drag.ItemMoveListener;
import drag.SortableCallback;

import app.event.PlayQueueAction;

import java.util.Collections;
import java.util.List;

public class PlayExtraFragment extends ThemedMusicFragment implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView titleText;
    private AppBarLayout appBarLayout;
    private MusicRecyclerView recyclerView;
    private PlayQueueAdapter adapter;
    private ScanEmptyHolder emptyController;
    private ItemTouchHelper touchHelper;
    private LinearLayoutManager layoutManager;
    /**
     * Cleared in onDragStart, set by every accepted onItemMove, and read in onDragEnd to decide
     * whether the reordered queue must be saved and broadcast.
     */
    private boolean moved;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_extra;
    }

    @Override
    public void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        View statusBarSpace = view.findViewById(R.id.status_bar_space);
        StatusBarUtils.applyStatusBarHeight(statusBarSpace);
        appBarLayout = view.findViewById(R.id.appbar_layout);
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        CollapsingToolbarLayout collapsingToolbar = view.findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setExpandedTitleColor(theme.getTextColor());
        collapsingToolbar.setCollapsedTitleTextColor(theme.getTextColor());
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.playing_queue_2);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayExtraFragment.this.goBack();
            }
        });
        toolbar.inflateMenu(R.menu.menu_fragment_play_extra);
        toolbar.setContentInsetStartWithNavigation(0);
        // The listener consumes every menu item by returning true. Only menu_more does anything,
        // and only when ClickGuard allows it, opening MusicAddMenu anchored to the toolbar.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_more && ClickGuard.canClick()) {
                    new MusicAddMenu((BaseActivity) PlayExtraFragment.this.activity).show(PlayExtraFragment.this.toolbar);
                }
                return true;
            }
        });
        ToolbarUtils.enableMultiLineTitle(toolbar);
        titleText = view.findViewById(R.id.title_text);
        view.findViewById(R.id.shuffle_icon).setOnClickListener(this);
        view.findViewById(R.id.clear_icon).setOnClickListener(this);
        recyclerView = view.findViewById(R.id.recyclerview);
        adapter = new PlayQueueAdapter(inflater);
        layoutManager = new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The empty holder is toggled in onReady depending on whether the adapter has rows.
        emptyController = new ScanEmptyHolder(recyclerView, new MusicSet(-9), (ViewStub) view.findViewById(R.id.layout_list_empty));
        // Long-press dragging is turned off, so a drag can only begin from the handle's touch
        // listener in MusicItemHolder.onTouch.
        SortableCallback callback = new SortableCallback(null);
        callback.setLongPressDragEnabled(false);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        // onReady must fill the adapter before scrollToCurrent runs, so the current index already
        // exists as a row when the layout manager scrolls to it.
        onReady();
        scrollToCurrent();
    }


    /**
     * Puts the controller's current index at the top of the list with no offset.
     */
    private void scrollToCurrent() {
        layoutManager.scrollToPositionWithOffset(AudioController.getInstance().getCurrentIndex(), 0);
        layoutManager.setStackFromEnd(false);
    }

    @Override
    public void onReady() {
        // The adapter's playing index is reset inside setMusics, so the following setPlayingMusic
        // always notifies the current row.
        adapter.setMusics(AudioController.getInstance().getMusicList(false));
        adapter.setPlayingMusic(AudioController.getInstance().getCurrentMusic());
        updateTitle(AudioController.getInstance().getCurrentIndex(), AudioController.getInstance().getQueueSize());
        boolean empty = adapter.getItemCount() == 0;
        if (empty) {
            emptyController.show();
        } else {
            emptyController.hide();
        }
    }

    /**
     * With an empty queue this shows a toast instead of scrolling. Otherwise it jumps to the
     * controller's current index.
     */
    public void locateCurrent() {
        if (AudioController.getInstance().getQueueSize() == 0) {
            ToastUtils.show(activity, R.string.no_music_enqueue);
        } else {
            RecyclerLocationView.scrollToLocation(recyclerView, AudioController.getInstance().getCurrentIndex(), false);
        }
    }

    /**
     * index arrives zero-based and is shown one-based, clamped to size. Index 2 of 10 shows
     * "3/10". Index -1 with size 0 shows "0/0", and the app bar is then collapsed without
     * animation.
     */
    public void updateTitle(int index, int size) {
        index = Math.min(index + 1, size);
        titleText.setText(index + "/" + size);
        if (size == 0) {
            appBarLayout.setExpanded(false, false);
        }
    }

    @Override
    public void onClick(View view) {
        // Both buttons are throttled by ClickGuard and show list_is_empty when the adapter has no
        // rows. The shuffle icon passes the controller's list to playMusicSetOrList. The clear
        // icon opens a CommonDialog built around the queue's MusicSet.
        switch (view.getId()) {
            case R.id.shuffle_icon:
                if (ClickGuard.canClick()) {
                    if (adapter.getItemCount() != 0) {
                        AudioController.getInstance().playMusicSetOrList(null, AudioController.getInstance().getMusicList(false));
                        return;
                    }
                    ToastUtils.show(activity, R.string.list_is_empty);
                    return;
                }
                return;
            case R.id.clear_icon:
                if (ClickGuard.canClick()) {
                    if (adapter.getItemCount() != 0) {
                        CommonDialog.newInstanceWithData(4,
                                        new DialogData().setMusicSet(new MusicSet(-9, activity.getString(R.string.playing_queue_2), 0)))
                                .show(getHostFragmentManager(), null);
                        return;
                    }
                    ToastUtils.show(activity, R.string.list_is_empty);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onCurrentMusicChanged(Music currentMusic) {
        // A null music is ignored, leaving the previous highlight and title in place.
        if (currentMusic != null) {
            adapter.setPlayingMusic(currentMusic);
            updateTitle(AudioController.getInstance().getCurrentIndex(),
                    AudioController.getInstance().getQueueSize());
        }
    }

    /**
     * Keeps the Music it was last bound to, so that clicks act on that entry.
     */
    private class MusicItemHolder extends RecyclerView.ViewHolder implements DragListener, View.OnClickListener, View.OnTouchListener {
        ImageView dragIcon;
        ImageView menuIcon;
        TextView titleView;
        TextView artistView;
        PlayStateView playState;
        TextView durationView;
        ImageView favoriteIcon;

        Music music;

        // Retries the full refresh until the RecyclerView has finished computing its layout
        private final Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                if (!recyclerView.isComputingLayout()) {
                    adapter.notifyDataSetChanged();
                } else {
                    recyclerView.removeCallbacks(refreshRunnable);
                    recyclerView.postDelayed(refreshRunnable, 100);
                }
            }
        };

        MusicItemHolder(View itemView) {
            super(itemView);
            dragIcon = itemView.findViewById(R.id.music_item_drag);
            menuIcon = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            durationView = itemView.findViewById(R.id.music_item_duration);
            favoriteIcon = itemView.findViewById(R.id.music_item_favorite);
            playState = itemView.findViewById(R.id.music_item_state);
            playState.setBarCount(4);
            itemView.setOnClickListener(this);
            favoriteIcon.setOnClickListener(this);
            menuIcon.setOnClickListener(this);
            dragIcon.setOnTouchListener(this);
        }

        /**
         * Opacity is restored whether or not anything moved. Only a drag that actually swapped
         * rows saves the queue, dispatches PlayQueueAction(0) and updates the widget. A full
         * refresh then follows, deferred by refreshRunnable while a layout pass is running.
         */
        @Override
        public void onDragEnd() {
            itemView.setAlpha(1f);
            if (moved) {
                AudioController.getInstance().saveQueue();
                AudioController.getInstance().dispatchEvent(new PlayQueueAction(0));
                AudioController.getInstance().updateWidget();
            }
            refreshRunnable.run();
        }

        @Override
        public void onDragStart() {
            moved = false;
            itemView.setAlpha(0.8f);
        }

        /**
         * The playing row swaps its duration for the play-state view, shows the favorite icon and
         * takes the adapter's playingColor. Other rows use the normal title and subtitle colors.
         */
        public void updatePlayingState(boolean playing) {
            if (playing) {
                durationView.setVisibility(View.GONE);
                playState.setVisibility(View.VISIBLE);
                favoriteIcon.setVisibility(View.VISIBLE);
                titleView.setTextColor(adapter.playingColor);
                artistView.setTextColor(adapter.playingColor);
            } else {
                durationView.setVisibility(View.VISIBLE);
                playState.setVisibility(View.GONE);
                favoriteIcon.setVisibility(View.GONE);
                titleView.setTextColor(adapter.normalTitleColor);
                artistView.setTextColor(adapter.normalSubtitleColor);
            }
        }

        /**
         * The menu icon opens a detail dialog. The favorite icon toggles the favorite state and
         * bounces only when the new state is favorite. Any other click plays the row at its
         * adapter position through setMusicListAtWithMode with mode 2.
         */
        @Override
        public void onClick(View view) {
            if (view == menuIcon) {
                MusicDetailDialog2.newInstance(music).show(activity.getSupportFragmentManager(), null);
            } else if (favoriteIcon == view) {
                boolean favorite = AudioController.getInstance().toggleFavorite(music);
                if (favorite) {
                    ScaleBounceAnimator.getInstance().play(view);
                }
            } else {
                AudioController.getInstance().setMusicListAtWithMode(null, getAdapterPosition(), 2);
            }
        }

        /**
         * ACTION_DOWN on the handle is always consumed, but a drag starts only when no item
         * animation is running. All other actions return false.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!recyclerView.getItemAnimator().isRunning()) {
                    touchHelper.startDrag(this);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Binds the queue rows and tracks which row is highlighted as playing. It handles item moves
     * from the drag callback and themes each row's favorite icon.
     */
    private class PlayQueueAdapter extends RecyclerView.Adapter<MusicItemHolder>
            implements ItemMoveListener, SkinApplyListener {

        private List<Music> musics;
        /**
         * 1 in portrait and 2 in landscape. It is used only as the view type, and every type
         * inflates the same row layout.
         */
        private int spanCount;
        private LayoutInflater inflater;
        private int playingColor;
        private int normalTitleColor;
        private int normalSubtitleColor;
        /**
         * -1 means no row is highlighted. setPlayingIndex notifies only rows between 0 and the
         * item count.
         */
        private int playingIndex = -1;

        PlayQueueAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            spanCount = ScreenUtils.isPortrait(activity) ? 1 : 2;
            ColorTheme theme = ThemeManager.getInstance().getTheme();
            playingColor = theme.getThemeColor();
            normalTitleColor = theme.getTextColor();
            normalSubtitleColor = theme.getSecondaryTextColor();
        }

        private int indexOfMusic(Music music) {
            return MusicListUtil.indexOf(musics, music);
        }

        private boolean isValidPosition(int itemIndex) {
            return itemIndex < getItemCount() && itemIndex > -1;
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            if (musics != null && isValidPosition(fromPosition) && isValidPosition(toPosition)) {
                // The highlight follows the swap. With playing row 3, a move 3→4 makes it 4, and a
                // move 4→3 also makes it 4.
                if (playingIndex == fromPosition) {
                    playingIndex = toPosition;
                } else if (playingIndex == toPosition) {
                    playingIndex = fromPosition;
                }

                moved = true;
                // The local list and the controller are swapped at the same two positions, so that
                // they stay aligned.
                Collections.swap(musics, fromPosition, toPosition);
                AudioController.getInstance().swapMusic(fromPosition, toPosition);
                // The title index is recomputed from where the controller's current music now sits
                // in the local list.
                updateTitle(indexOfMusic(AudioController.getInstance().getCurrentMusic()),
                        AudioController.getInstance().getQueueSize());
            }
        }

        @Override
        public boolean applyThemeToView(ColorTheme theme, Object tag, View view) {
            if ("favoriteIcon".equals(tag)) {
                androidx.core.widget.ImageViewCompat.setImageTintList(((ImageView) view),
                        ColorUtil.createSelectedStateList(theme.getTextColor(), 0xFFFF5A5A));
                if (view.hasOnClickListeners()) {
                    ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(0, theme.getPressedColor()));
                }
                return true;
            }
            return false;
        }

        @Override
        public int getItemCount() {
            return musics != null ? musics.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return spanCount;
        }

        @Override
        public void onBindViewHolder(MusicItemHolder holder, int position) {
            ThemeManager.getInstance().applyTheme(holder.itemView, this);
            Music music = musics.get(position);
            holder.music = music;
            holder.titleView.setText(music.getTitle());
            holder.artistView.setText(music.getArtist());
            holder.favoriteIcon.setSelected(music.isFavorite());
            holder.durationView.setText(MusicListUtil.formatTime(music.getDuration()));
            // A full bind decides the playing state from the controller's current index, not from
            // playingIndex.
            holder.updatePlayingState(position == AudioController.getInstance().getCurrentIndex());
            holder.itemView.setAlpha(1f);
        }

        @Override
        public void onBindViewHolder(MusicItemHolder holder, int position, List<Object> payloads) {
            // A bind carrying the "updateState" payload refreshes only the playing state from
            // playingIndex. Any other bind falls through to the full bind.
            if (payloads.contains("updateState")) {
                holder.updatePlayingState(position == playingIndex);
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public MusicItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MusicItemHolder(inflater.inflate(R.layout.music_play_fragment_list_item,
                    parent, false));
        }

        public void setMusics(List<Music> musics) {
            this.musics = musics;
            playingIndex = -1;
            notifyDataSetChanged();
        }

        /**
         * Does nothing when the index is unchanged. Otherwise the old and new rows each get an
         * "updateState" partial rebind, as long as they fall within the item count.
         */
        public void setPlayingIndex(int newIndex) {
            if (playingIndex == newIndex) {
                return;
            }
            int old = playingIndex;
            playingIndex = newIndex;
            if (old >= 0 && old < getItemCount()) {
                notifyItemChanged(old, "updateState");
            }
            if (newIndex >= 0 && newIndex < getItemCount()) {
                notifyItemChanged(newIndex, "updateState");
            }
        }

        void setPlayingMusic(Music newMusic) {
            // An empty or null list, or music missing from it, gives -1. Lookup here uses
            // List.indexOf, while onItemMove uses MusicListUtil.indexOf.
            setPlayingIndex(musics == null || musics.isEmpty() ? -1 : musics.indexOf(newMusic));
        }
    }

    public static PlayExtraFragment newInstance() {
        return new PlayExtraFragment();
    }
}
