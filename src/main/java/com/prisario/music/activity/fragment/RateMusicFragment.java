/*
 * Shows the songs of one MusicSet, each with a RateView, and stores the star count a user picks
 * for each song through MusicManager. newInstance puts the set into the arguments, and initView
 * reads it back, builds the RecyclerView and its adapter, then calls reloadData. loadData asks
 * MusicManager for the set's songs, and onLoadFinished copies that list into musics, the list the
 * adapter reads. Each RateHolder reads a song's rating when it is bound and writes the new value
 * back when its RateView reports a change.
 */
package com.prisario.music.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.ThemedMusicFragment;
import app.constant.ThemeManager;
import app.data.MusicManager;
import app.theme.ColorTheme;
import app.util.ColorUtil;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.RateView;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs of a set, each with five stars to rate it. A song's stars are kept in the library,
 * where rated songs make the "top rated" set.
 */
public class RateMusicFragment extends ThemedMusicFragment {

    /**
     * Read from the arguments in initView, so it is null until then and loadData must not run
     * before it.
     */
    private MusicSet musicSet;
    /**
     * The adapter reads this list by reference, so it is final and refilled in place rather than
     * replaced.
     */
    private final List<Music> musics = new ArrayList<>();
    /**
     * Kept as a field so onLoadFinished can tell the adapter the list changed.
     */
    private RecyclerView.Adapter<RateHolder> adapter;

    /**
     * initView reads the set back under "music_set", so the fragment needs this factory. Built
     * with the plain constructor, getArguments() returns null and initView throws.
     */
    public static RateMusicFragment newInstance(MusicSet set) {
        RateMusicFragment fragment = new RateMusicFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("music_set", set);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Static, so a rating can be read without a fragment instance. The lookup goes by the song's
     * library id.
     */
    public static int getRating(Music music) {
        return MusicManager.getInstance().getRating(music.getId());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rate_music;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // The key must match the one newInstance writes.
        musicSet = getArguments().getParcelable("music_set");
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new RecyclerView.Adapter<RateHolder>() {
            @Override
            public RateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RateHolder(inflater.inflate(R.layout.fragment_rate_music_item, parent, false));
            }

            @Override
            public void onBindViewHolder(RateHolder holder, int position) {
                holder.bind(musics.get(position));
            }

            @Override
            public int getItemCount() {
                return musics.size();
            }
        };
        recyclerView.setAdapter(adapter);
        // The adapter is set before the load starts, so onLoadFinished always has an adapter to
        // notify.
        reloadData();
    }

    @Override
    protected Object loadData(Object param) {
        return MusicManager.getInstance().getMusicList(musicSet);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onLoadFinished(Object param, Object result) {
        // Clearing first means a reload replaces the rows instead of appending to them. The cast
        // holds because loadData returns the song list for musicSet.
        musics.clear();
        musics.addAll((List<Music>) result);
        adapter.notifyDataSetChanged();
    }

    /**
     * The holder is its RateView's listener. The music field follows whichever song is bound, so a
     * rating made after the view is recycled goes to the song now shown.
     */
    private class RateHolder extends RecyclerView.ViewHolder implements RateView.OnRateChangeListener {
        private final TextView titleView;
        private final TextView artistView;
        private final RateView rateView;
        private Music music;

        RateHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            rateView = itemView.findViewById(R.id.music_item_rate);
            rateView.setOnRateChangeListener(this);
            ColorTheme theme = ThemeManager.getInstance().getTheme();
            // The stars take the secondary text colour, or the theme colour in the selected state.
            rateView.setTint(ColorUtil.createSelectedStateList(theme.getSecondaryTextColor(), theme.getThemeColor()));
            ThemeManager.getInstance().applyTheme(itemView);
        }

        void bind(Music music) {
            this.music = music;
            titleView.setText(music.getTitle());
            artistView.setText(music.getArtist());
            rateView.setRate(getRating(music));
        }

        @Override
        public void onRateChanged(int rate) {
            // The rating is stored by song id only, and the Music object itself is left unchanged.
            MusicManager.getInstance().setRating(music.getId(), rate);
        }
    }
}
