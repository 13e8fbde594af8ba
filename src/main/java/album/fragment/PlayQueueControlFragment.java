/*
 * Drives a compact playback bar: a swipeable pager of songs, a circular progress view and a
 * play/pause button, all kept in step with AudioController. onReady rebuilds the pager's song list
 * as a queued task and re-scrolls it to the current song. Playback callbacks update progress, play
 * state and the selected page. The swipe preference and the single-list mode are cached in fields
 * and refreshed by events.
 */
package album.fragment;

import app.util.ViewUtils;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import audio.effect.music.equalizer.musicplayer.R;

import app.base.ThemedMusicFragment;

import app.adapter.MusicControlPagerAdapter;

import app.common.MusicPreferences;

import app.musicutil.AudioController;
import app.musicutil.MusicListUtil;

import com.prisario.music.activity.ActivityPlayQueue;
import com.prisario.music.entity.Music;
import com.prisario.music.model.theme.PictureColorTheme;
import com.prisario.music.view.CircleProgressView;
import com.prisario.music.view.viewpager.LoopViewPager;

import app.theme.ColorTheme;

import task.queue.TaskQueue;

import app.event.PlayQueueAction;
import app.event.SwipeSettingEvent;

import java.util.ArrayList;
import java.util.List;

public class PlayQueueControlFragment extends ThemedMusicFragment implements View.OnClickListener,
    LoopViewPager.LoopPageChangeListener {

    private CircleProgressView progressView;
    private ImageView playPauseButton;
    private LoopViewPager viewPager;
    private MusicControlPagerAdapter pagerAdapter;
    /**
     * Caches the audio mode's single flag. onReady uses it to choose between the single list and
     * the full music list, and onPlaylistChanged rebuilds only when it flips.
     */
    private boolean lastSingleMode;
    private boolean swipeEnabled;

    public static PlayQueueControlFragment newInstance() {
        return new PlayQueueControlFragment();
    }

    @Override
    public void onReady() {
        runTask(new TaskQueue.Task("updateMusicList") {
            @Override
            public void run() {
                // The list is copied into a new ArrayList before handing it to the adapter. When
                // the list is empty, one Music.empty() placeholder keeps the pager from having no
                // pages.
                List<Music> data = new ArrayList<>();
                data.addAll(lastSingleMode ? AudioController.getInstance().getAudioMode().getSingleList() :
                    AudioController.getInstance().getMusicList(true));
                if (data.isEmpty()) {
                    data.add(Music.empty());
                }
                pagerAdapter.setMusics(data);
                pagerAdapter.scrollToMusic(viewPager, AudioController.getInstance().getCurrentMusic());
                onProgressChanged(AudioController.getInstance().getPosition());
            }

        }, true);
        // Runs right away rather than inside the queued task, so the progress maximum is set
        // before the list is rebuilt.
        onCurrentMusicChanged(AudioController.getInstance().getCurrentMusic());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_queue_control;
    }

    @Override
    public void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Both cached values are read before onReady, whose task uses lastSingleMode. The swipe
        // setting defaults to true when unset.
        swipeEnabled = MusicPreferences.getInstance().getBoolean("swipe_change_songs", true);
        lastSingleMode = AudioController.getInstance().getAudioMode().isSingle();

        playPauseButton = view.findViewById(R.id.main_control_play_pause);
        progressView = view.findViewById(R.id.main_control_music_progress);

        viewPager = view.findViewById(R.id.main_control_pager);
        pagerAdapter = new MusicControlPagerAdapter(inflater, activity);
        pagerAdapter.setSliding(swipeEnabled);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        viewPager.setEnabled(swipeEnabled);

        playPauseButton.setOnClickListener(this);
        view.findViewById(R.id.main_control_location).setOnClickListener(this);

        // The adapter and pager must exist before this call, because its task uses both.
        onReady();
        onPlayStateChanged(AudioController.getInstance().isPlaying());
    }

    @Override
    public void onPageSelected(int position, boolean b) {
        // Only when b is true does selecting a page change what plays. The first such swipe while
        // sliding is possible also turns off the sliding switch preference and the swipe tip.
        if (b) {
            if (pagerAdapter.canSlide()) {
                MusicPreferences.getInstance().setSlidingSwitch(false);
                pagerAdapter.setTipEnabled(false);
            }
            Music music = pagerAdapter.getMusic(position);
            // The index is looked up in the full music list, even when the pager is showing the
            // single list.
            int index = MusicListUtil.indexOf(AudioController.getInstance().getMusicList(true), music);
            AudioController.getInstance().setMusicListAt(null, index);
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public boolean applyThemeToView(ColorTheme colorTheme, Object theme, View view) {
        if ("circleSeekBar".equals(theme)) {
            CircleProgressView seekBar = (CircleProgressView) view;
            seekBar.setBackgroundColor(0x3DFFFFFF);
            seekBar.setProgressColor(colorTheme.getThemeColor());
            return true;
        } else if ("controlDivider".equals(theme)) {
            // The divider uses the dark tint for light themes and for skin-type picture themes,
            // and the light tint otherwise.
            int color = colorTheme.isLightTheme() ||
                colorTheme.getType() == PictureColorTheme.TYPE_SKIN ? 0x1A000000 : 0x0DFFFFFF;
            ViewUtils.setBackground(view, new ColorDrawable(color));
            return true;
        }
        return super.applyThemeToView(colorTheme, theme, view);
    }

    @Override
    public void applyTheme(ColorTheme theme) {
        super.applyTheme(theme);
        // Runs after super so the pager's existing pages pick up the new theme.
        pagerAdapter.refreshHolders();
    }

    @Override
    public void onPlayStateChanged(boolean enabled) {
        playPauseButton.setSelected(enabled);
    }

    @Override
    public void onProgressChanged(int position) {
        progressView.setProgress(position);
    }

    @Override
    public void onCurrentMusicChanged(Music music) {
        // The song's duration becomes the progress maximum. A song with id -1 also has its
        // progress reset to 0.
        progressView.setMax(music.getDuration());
        if (music.getId() == -1) {
            progressView.setProgress(0);
        }
        runTask(new TaskQueue.Task("updateMusic") {
            @Override
            public void run() {
                pagerAdapter.scrollToMusic(viewPager, AudioController.getInstance().getCurrentMusic());
                pagerAdapter.refreshHolders();
            }
        }, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_control_location:
                // Only an ActivityPlayQueue host reacts to the location button.
                if (activity instanceof ActivityPlayQueue) {
                    ((ActivityPlayQueue) activity).refreshQueue();
                }
                break;
            case R.id.main_control_play_pause:
                AudioController.getInstance().playOrPause();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the position on resume, since playback may have moved on while the fragment was
        // not resumed.
        onProgressChanged(AudioController.getInstance().getPosition());
    }

    @Override
    public void onPlaylistChanged() {
        boolean singleMode = AudioController.getInstance().getAudioMode().isSingle();
        // Rebuilds only on a change of mode. For example, a switch from false to true reloads the
        // pager with the single list.
        if (lastSingleMode != singleMode) {
            lastSingleMode = singleMode;
            onReady();
        }
    }

    @Override
    public void onItemChanged(Object item) {
        super.onItemChanged(item);
        if (item instanceof PlayQueueAction) {
            onReady();
        } else if (item instanceof SwipeSettingEvent) {
            // The new value is stored even before the view exists. The pager and adapter are
            // updated only once viewPager has been set.
            swipeEnabled = ((SwipeSettingEvent) item).isEnabled();
            if (viewPager != null) {
                viewPager.setEnabled(swipeEnabled);
                pagerAdapter.setSliding(swipeEnabled);
                pagerAdapter.refreshTips();
            }
        }
    }
}
