/*
 * Shows the songs set as a vertical list in which tapping a row opens the audio editor and tapping
 * its menu icon opens an audition dialog. initView builds the toolbar, list, adapter and empty
 * holder, then calls refreshData. refreshData loads the set's music on a background executor and
 * posts the result to the UI thread, where the adapter takes the new list and the empty holder is
 * shown or hidden by item count. The toolbar menu opens search or a sort dialog for the same set.
 * The musicSet field is shared by the loader, the empty holder and the sort dialog.
 */
package com.prisario.music.activity;

import app.util.StatusBarUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.empty.ScanEmptyHolder;

import app.constant.ThemeManager;

import app.dialog2.MusicAuditionDialog;
import app.dialog2.MusicSetSortDialog;

import app.common.MusicSetUtil;
import app.common.PlaybackUtils;
import app.common.ToolbarUtils;

import java.util.List;

import app.data.BackgroundExecutor;
import app.data.MusicManager;

import app.image.ArtworkLoader;

public class ActivityRingtoneCutter extends BaseActivity implements Toolbar.OnMenuItemClickListener {
    private Toolbar toolBar;
    /**
     * Assigned once in initView before refreshData runs, then read from the background thread in
     * refreshData and passed to the empty holder and the sort dialog.
     */
    private MusicSet musicSet;
    private ScanEmptyHolder emptyLayout;
    private RingtoneCutterAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * One listener serves both the whole row and its menu icon, and onClick tells them apart by
     * view identity.
     */
    private class RingtoneCutterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView albumView, menuView;
        TextView titleView, artistView;
        /**
         * Holds the item last bound, so a recycled holder acts on the row it currently shows
         * rather than the one it was created for.
         */
        Music music;

        public RingtoneCutterViewHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
            menuView.setOnClickListener(this);
        }

        void bindMusic(Music music) {
            this.music = music;
            titleView.setText(music.getTitle());
            artistView.setText(music.getArtist());
            // Passes vector_default_music as the default drawable argument to the artwork loader.
            ArtworkLoader.load(albumView, music, R.drawable.vector_default_music);
        }

        @Override
        public void onClick(View v) {
            // Only the menu icon matches; any other view that reaches this listener, which here is
            // only the row itself, opens the editor for the bound music.
            if (v == menuView) {
                MusicAuditionDialog.newInstance(music).show(getSupportFragmentManager(), null);
            } else {
                ActivityAudioEditor.start(ActivityRingtoneCutter.this, music);
            }
        }
    }

    /**
     * Keeps the list reference it is given and reports its size. setMusicList swaps the whole list
     * and redraws every row rather than diffing.
     */
    private class RingtoneCutterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;
        private List<Music> musicList;

        RingtoneCutterAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        void setMusicList(List<Music> musicList) {
            this.musicList = musicList;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // musicList is null until the first load delivers a result, so the count is 0 until
            // then.
            return musicList != null ? musicList.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder creates only RingtoneCutterViewHolder
            // instances.
            Music music = musicList.get(position);
            ((RingtoneCutterViewHolder) holder).bindMusic(music);
            // Runs on every bind, so a reused row view is themed again along with its new data.
            ThemeManager.getInstance().applyTheme(holder.itemView);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row view itself; passing
            // parent still lets the layout params resolve.
            return new RingtoneCutterViewHolder(inflater.inflate(R.layout.activity_ringtone_cutter_item, parent, false));
        }
    }

    @Override
    public void refreshData() {
        // The music query runs off the main thread, and only the result is handed back to the UI
        // thread.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<Music> musicList = MusicManager.getInstance().getMusicList(musicSet);
                // Skips posting to the UI once the activity is destroyed. The check runs before
                // the post, not inside the posted runnable.
                if (!isDestroyed()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setMusicList(musicList);
                            // The count is read after setMusicList. For example, an empty list
                            // gives 0 and shows the empty holder, while a list of 3 songs hides
                            // it.
                            if (adapter.getItemCount() == 0) {
                                emptyLayout.show();
                            } else {
                                emptyLayout.hide();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        musicSet = MusicSetUtil.songsSet(this);
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        toolBar = rootView.findViewById(R.id.toolbar);
        toolBar.setNavigationIcon(R.drawable.vector_menu_back);
        toolBar.setTitle(R.string.ringtone_cutter);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A start inset of 0 places the title directly after the back icon.
        toolBar.setContentInsetStartWithNavigation(0);
        toolBar.inflateMenu(R.menu.menu_activity_ringtone_cutter);
        toolBar.setOnMenuItemClickListener(this);
        ToolbarUtils.enableMultiLineTitle(toolBar);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new RingtoneCutterAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        // The empty holder must exist before refreshData(), because the load callback calls
        // show() or hide() on it.
        emptyLayout = new ScanEmptyHolder(recyclerView, musicSet, rootView.findViewById(R.id.layout_list_empty));
        refreshData();
        // The equalizer state is checked only on first creation, not when the activity is
        // recreated with saved state.
        if (savedInstanceState == null) {
            PlaybackUtils.checkEqualizerState(this, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ringtone_cutter;
    }

    /**
     * Search is matched explicitly; every other menu item opens the sort dialog for the current
     * set.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_search) {
            ActivitySearch.start(this);
        } else {
            MusicSetSortDialog.newInstance(musicSet).show(getSupportFragmentManager(), null);
        }
        // Returns true for every item, marking the click as handled.
        return true;
    }
}
