/*
 * Drives the main-screen mini player: a looping pager of track pages, a circular progress ring,
 * and play/pause, next and queue buttons. initView builds the views and calls onReady, which fills
 * the pager adapter with either the play mode's own list or the controller's music list, depending
 * on listMode. Swiping to a page moves playback to the matching track. Playback callbacks scroll
 * the pager back to the current track and update the ring. listMode and swipeChangeSongs are kept
 * in step with later playlist changes and swipe-setting events.
 */
package album.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.adapter.MusicControlPagerAdapter;
import app.base.ThemedMusicFragment;
import app.common.MusicPreferences;
import app.event.PlayQueueAction;
import app.event.SwipeSettingEvent;
import app.musicutil.AudioController;
import app.musicutil.MusicListUtil;
import app.theme.ColorTheme;
import app.util.ViewUtils;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityPlayQueue;
import com.prisario.music.entity.Music;
import com.prisario.music.model.theme.PictureColorTheme;
import com.prisario.music.view.CircleProgressView;
import com.prisario.music.view.viewpager.LoopViewPager;

import task.queue.TaskQueue;

import java.util.ArrayList;
import java.util.List;

public class MainControlFragment extends ThemedMusicFragment implements View.OnClickListener, LoopViewPager.LoopPageChangeListener {

    public static MainControlFragment newInstance() {
        return new MainControlFragment();
    }

    /**
     * Holds the play mode's shuffle flag from the last load. It decides which list onReady reads,
     * and onPlaylistChanged compares against it to decide whether to reload.
     */
    private boolean listMode;
    private CircleProgressView progressView;
    private ImageView playPauseButton;
    private LoopViewPager viewPager;
    private MusicControlPagerAdapter adapter;
    /**
     * Seeded from the "swipe_change_songs" preference, which defaults to true. It also enables or
     * disables both the pager and the adapter's sliding.
     */
    private boolean swipeChangeSongs;

    @Override
    public void onReady() {
        // The list is copied into a fresh ArrayList before use. The scroll to the current track
        // and the progress refresh run after setMusics, because scrolling needs the new pages to
        // be in place.
        runTask(new TaskQueue.Task("updateMusicList") {
            @Override
            public void run() {
                List<Music> musics = new ArrayList<>();
                musics.addAll(MainControlFragment.this.listMode ? AudioController.getInstance().getAudioMode().getMusics() : AudioController.getInstance().getMusicList(true));
                // An empty source still gives the pager one page, a placeholder Music.empty(), so
                // the adapter is never handed an empty list.
                if (musics.isEmpty()) {
                    musics.add(Music.empty());
                }
                adapter.setMusics(musics);
                adapter.scrollToMusic(viewPager, AudioController.getInstance().getCurrentMusic());
                onProgressChanged(AudioController.getInstance().getPosition());
            }
        }, true);
        // Runs outside the task, so the ring's maximum and the reset for a fresh track are set
        // right away.
        onCurrentMusicChanged(AudioController.getInstance().getCurrentMusic());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_control;
    }

    @Override
    public void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        swipeChangeSongs = MusicPreferences.getInstance().getBoolean("swipe_change_songs", true);
        listMode = AudioController.getInstance().getAudioMode().isShuffle();
        playPauseButton = view.findViewById(R.id.main_control_play_pause);
        progressView = view.findViewById(R.id.main_control_music_progress);
        viewPager = view.findViewById(R.id.main_control_pager);
        adapter = new MusicControlPagerAdapter(inflater, activity);
        adapter.setSliding(swipeChangeSongs);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        viewPager.setEnabled(swipeChangeSongs);
        playPauseButton.setOnClickListener(this);
        view.findViewById(R.id.main_control_play_next).setOnClickListener(this);
        view.findViewById(R.id.main_control_play_list).setOnClickListener(this);
        // Must come after the adapter and the listeners are set up, because onReady and the later
        // callbacks use adapter, viewPager, progressView and playPauseButton.
        onReady();
        onPlayStateChanged(AudioController.getInstance().isPlaying());
    }

    @Override
    public void onPageSelected(int position, boolean selected) {
        // The first selected page that the adapter reports it can slide turns off the
        // sliding-switch preference and hides the tip.
        if (selected) {
            if (adapter.canSlide()) {
                MusicPreferences.getInstance().setSlidingSwitch(false);
                adapter.setTipEnabled(false);
            }
            // The page's track is looked up in the controller's music list, and playback moves to
            // that index with null as the first argument.
            int index = MusicListUtil.indexOf(AudioController.getInstance().getMusicList(true), adapter.getMusic(position));
            AudioController.getInstance().setMusicListAt(null, index);
        }
    }

    @Override
    public boolean applyThemeToView(ColorTheme theme, Object tag, View view) {
        if ("circleSeekBar".equals(tag)) {
            CircleProgressView circleProgressView = (CircleProgressView) view;
            circleProgressView.setBackgroundColor(0x3DFFFFFF);
            circleProgressView.setProgressColor(theme.getThemeColor());
            return true;
        }
        if ("controlDivider".equals(tag)) {
            // A light divider (0x0DFFFFFF) is used only for a dark theme that is not of the skin
            // type. For example, a dark picture theme of type TYPE_SKIN gets the darker 0x1A000000
            // instead.
            boolean lightDivider = !theme.isLightTheme() && theme.getType() != PictureColorTheme.TYPE_SKIN;
            ViewUtils.setBackground(view, new ColorDrawable(lightDivider ? 0x0DFFFFFF : 0x1A000000));
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    @Override
    public void applyTheme(ColorTheme theme) {
        super.applyTheme(theme);
        // The pages are refreshed after the base theming, because the pager holders are not
        // reached by the tagged-view pass.
        adapter.refreshHolders();
    }

    @Override
    public void onPlayStateChanged(boolean scrollEnabled) {
        // The selected state mirrors the flag passed in; initView passes isPlaying().
        playPauseButton.setSelected(scrollEnabled);
    }

    @Override
    public void onItemChanged(Object o) {
        super.onItemChanged(o);
        // A play-queue action rebuilds the whole pager list. A swipe-setting event only switches
        // sliding on or off and refreshes the tips.
        if (o instanceof PlayQueueAction) {
            onReady();
        } else if (o instanceof SwipeSettingEvent) {
            swipeChangeSongs = ((SwipeSettingEvent) o).isEnabled();
            // Guards against the event arriving before initView has created the pager.
            if (viewPager != null) {
                viewPager.setEnabled(swipeChangeSongs);
                adapter.setSliding(swipeChangeSongs);
                adapter.refreshTips();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_control_play_pause:
                AudioController.getInstance().playOrPause();
                break;
            case R.id.main_control_play_list:
                ActivityPlayQueue.startPlayQueue(activity);
                break;
            case R.id.main_control_play_next:
                AudioController.getInstance().next();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onResume() {
        super.onResume();
        onProgressChanged(AudioController.getInstance().getPosition());
    }

    @Override
    public void onPlaylistChanged() {
        boolean newListMode = AudioController.getInstance().getAudioMode().isShuffle();
        // Reloads only when the shuffle flag actually flips, so repeated playlist callbacks with
        // the same mode do not rebuild the pager.
        if (listMode != newListMode) {
            listMode = newListMode;
            onReady();
        }
    }

    @Override
    public void onProgressChanged(int progress) {
        progressView.setProgress(progress);
    }

    @Override
    public void onCurrentMusicChanged(final Music music) {
        progressView.setMax(music.getDuration());
        // A progress of -1 resets the ring to 0. Any other value leaves it for onProgressChanged
        // to set.
        if (music.getProgress() == -1) {
            progressView.setProgress(0);
        }
        // The scroll and the holder refresh are queued as the named "updateMusic" task, passing
        // true in the same way as the list reload in onReady.
        runTask(new TaskQueue.Task("updateMusic") {
            @Override
            public void run() {
                adapter.scrollToMusic(viewPager, AudioController.getInstance().getCurrentMusic());
                adapter.refreshHolders();
            }
        }, true);
    }
}
