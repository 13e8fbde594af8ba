/*
 * Backs a looping pager of now-playing cards, one page per track in musics, each showing artwork,
 * a title and an artist line. The artist line shows a sliding hint instead while canSlide holds.
 * That requires tipEnabled (first read from MusicPreferences), sliding (set by the caller) and
 * more than one track. needsRebind compares track ids, so pages are redrawn only when their track
 * changes. refreshTips and refreshHolders update existing holders after a flag or list change, and
 * tapping any card opens the play screen.
 */
package app.adapter;

import app.util.ListUtils;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import audio.effect.music.equalizer.musicplayer.R;

import app.common.MusicPreferences;

import com.prisario.music.activity.ActivityMusicPlay;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.MarqueeTextView;
import com.prisario.music.view.viewpager.LoopViewPager;
import com.prisario.music.view.viewpager.ViewPagerAdapter;
import com.lb.library.AndroidUtil;

import java.util.List;

import app.musicutil.MusicListUtil;
import app.image.ArtworkLoader;
import app.constant.ThemeManager;

public class MusicControlPagerAdapter extends ViewPagerAdapter {

    private BaseActivity activity;
    /**
     * setSliding only stores the flag; existing pages keep their text until refreshTips or
     * refreshHolders runs.
     */
    private boolean tipEnabled, sliding;

    private List<Music> musics;
    private LayoutInflater inflater;

    public MusicControlPagerAdapter(LayoutInflater inflater, BaseActivity activity) {
        this.activity = activity;
        this.inflater = inflater;
        this.tipEnabled = MusicPreferences.getInstance().isSlidingSwitch();
    }

    public void scrollToMusic(LoopViewPager pager, Music music) {
        if (this.musics != null) {
            // The index comes from MusicListUtil.indexOf. The pager jumps without animation, and
            // only when it is not already on that index.
            int index = MusicListUtil.indexOf(musics, music);
            if (pager.getCurrentItem() != index) {
                pager.setCurrentItem(index, false);
            }
        }
    }

    public void setMusics(List<Music> musics) {
        this.musics = musics;
        refresh();
    }

    public void setTipEnabled(boolean tipEnabled) {
        this.tipEnabled = tipEnabled;
        refreshTips();
    }

    public void setSliding(boolean sliding) {
        this.sliding = sliding;
    }

    @Override
    public int getCount() {
        return ListUtils.size(musics);
    }

    @Override
    public boolean needsRebind(PageHolder holder) {
        MusicControlHolder controlHolder = ((MusicControlHolder) holder);
        Music music = musics.get(holder.getPosition());
        // A holder that has never been bound has a null music and always rebinds.
        if (controlHolder.music == null) {
            return true;
        }
        // Tracks are compared by id, so the same track held as a different object does not cause a
        // rebind.
        return music.getId() != controlHolder.music.getId();
    }

    @Override
    public void bindHolder(PageHolder holder) {
        Music music = musics.get(holder.getPosition());
        MusicControlHolder controlHolder = (MusicControlHolder) holder;
        controlHolder.bind(music, canSlide());
    }

    @Override
    public PageHolder createHolder(int viewType) {
        return new MusicControlHolder(inflater.inflate(R.layout.item_main_control_pager, null));
    }

    public Music getMusic(int position) {
        return musics.get(position);
    }

    public boolean canSlide() {
        // For example, tipEnabled true, sliding true and 2 tracks gives true; with 1 track it
        // gives false.
        return tipEnabled && sliding && getCount() > 1;
    }

    public void refreshTips() {
        for (PageHolder holder : getHolders()) {
            ((MusicControlHolder) holder).updateArtistText(canSlide());
        }
    }

    public void refreshHolders() {
        for (PageHolder holder : getHolders()) {
            ((MusicControlHolder) holder).bind(musics.get(holder.getPosition()), canSlide());
        }
    }

    private class MusicControlHolder extends PageHolder implements View.OnClickListener {

        MarqueeTextView titleView, artistView;
        ImageView albumView;
        Music music;

        MusicControlHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.item_main_control_title);
            artistView = itemView.findViewById(R.id.item_main_control_artist);
            albumView = itemView.findViewById(R.id.item_main_control_album);

            itemView.setOnClickListener(this);

            titleView.setHorizontalScrollable(false);
            artistView.setHorizontalScrollable(false);
        }

        void bind(Music music, boolean canSilder) {
            this.music = music;
            ArtworkLoader.load(albumView, music, R.drawable.th_music_small);
            titleView.setText(music.getTitle());
            updateArtistText(canSilder);
            ThemeManager.getInstance().applyTheme(view);
        }

        // While sliding is possible the artist line shows a hint instead.
        void updateArtistText(boolean canSilder) {
            if (canSilder) {
                artistView.setText(R.string.sliding_to_swtich);
            } else {
                // Falls back to the literal "unknown" while the holder has no music.
                artistView.setText(music != null ? music.getArtist() : "unknown");
            }
        }

        @Override
        public void onClick(View v) {
            // With an activity, the intent carries the "backToMain" action; otherwise the play
            // screen is started from the view's context without it.
            if (activity != null) {
                Intent intent = new Intent(activity, ActivityMusicPlay.class);
                intent.setAction("backToMain");
                activity.startActivity(intent);
            } else {
                AndroidUtil.start(v.getContext(), ActivityMusicPlay.class);
            }
        }
    }
}
