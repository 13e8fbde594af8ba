/*
 * Drives the lyric page of the playback screen, with AudioController as the source of track,
 * position and play state. It shows the current track's title, artist, times and seek bar, feeds
 * the playback position into a LyricView, and passes play and lifecycle state to a
 * LyricController. A ViewFlipper shows page 0 while lyrics for a new track or path load, then the
 * load status listener switches to page 1 or 2. Buttons open lyric settings, more options, online
 * or manual search and lyric editing for the shown track.
 */
package app.fragment;

import app.util.DensityUtil;
import app.util.DrawableUtils;
import app.util.ToastUtils;
import app.util.ViewUtils;
import app.common.CommonUtils;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import audio.effect.music.equalizer.musicplayer.R;

import app.base.ThemedMusicFragment;

import app.lyric.LyricController;
import app.event.LyricEvent;
import app.lyric.LyricStatus;
import app.lyric.LyricUtil;
import app.lyric.NumberUtils;

import com.prisario.music.activity.ActivityLyricEdit;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.activity.ActivityMusicPlay;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.SeekBar;

import app.theme.ColorTheme;

import app.dialog2.LyricMoreDialog;
import app.dialog2.LyricSettingDialog;

import lyric.render.ClickAction;

import app.search.LyricSearchLauncher;

import app.musicutil.AudioController;
import app.musicutil.MusicListUtil;

import app.common.MusicPreferences;

import app.config.LyricConfig;

public class PlayLyricFragment extends ThemedMusicFragment implements View.OnClickListener, SeekBar.SeekBarListener {

    private LyricView lyricView;
    private LyricController lyricController;
    private ImageView playPauseButton;
    private SeekBar progressBar;
    /**
     * Track currently shown, null until onCurrentMusicChanged first runs; each new track is
     * compared with it to decide whether to reset the seek bar.
     */
    private Music music;
    private TextView currentTimeView, totalTimeView;
    /**
     * Path of the shown track, kept separately so a new file behind an equal track still brings
     * back the loading page.
     */
    private String lastPath;
    private TextView titleView, artistView;
    private ViewFlipper flipper;

    public static PlayLyricFragment newInstance() {
        return new PlayLyricFragment();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes flagged as coming from the user seek the player, so progress set from
        // playback updates does not seek back.
        if (fromUser) {
            AudioController.getInstance().seekTo(progress, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_lyric;
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // Clearing these before the final onCurrentMusicChanged call makes the track compare
        // against null rather than against a value left over from an earlier view.
        music = null;
        lastPath = null;
        titleView = rootView.findViewById(R.id.music_title);
        artistView = rootView.findViewById(R.id.music_artist);

        currentTimeView = rootView.findViewById(R.id.music_play_curr_time);
        totalTimeView = rootView.findViewById(R.id.music_play_total_time);

        rootView.findViewById(R.id.music_play_lyric_setting).setOnClickListener(this);
        rootView.findViewById(R.id.music_lrc_more).setOnClickListener(this);
        rootView.findViewById(R.id.online_search_text).setOnClickListener(this);
        rootView.findViewById(R.id.manual_search_text).setOnClickListener(this);
        rootView.findViewById(R.id.edit_lyric_text).setOnClickListener(this);
        playPauseButton = rootView.findViewById(R.id.music_play_lrc_play_pause);
        playPauseButton.setOnClickListener(this);

        lyricView = rootView.findViewById(R.id.music_play_lyric_view);

        // Taps reach the activity only when the LyricView reports that it accepts the click; here
        // the host is cast to ActivityMusicPlay without a check.
        lyricView.setOnClickListener(new ClickAction() {
            @Override protected void onAction(View v) {
                if (lyricView.acceptsClick()) {
                    ((ActivityMusicPlay) activity).onLyricViewClicked();
                }
            }
        });

        // The controller starts active; onPause and onResume switch it off and on again.
        lyricController = new LyricController(activity, lyricView);
        lyricController.setActive(true);
        // Applies the stored lyric preferences once at creation; the flags passed to LyricConfig
        // choose which settings are refreshed.
        applyLyricConfig(new LyricConfig(true, true, false, true, true));
        flipper = rootView.findViewById(R.id.music_play_flipper);
        flipper.setAnimateFirstView(false);
        progressBar = rootView.findViewById(R.id.music_play_progress);
        progressBar.setOnSeekBarChangeListener(this);
        // 恢复ViewFlipper状态
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState.
            flipper.setDisplayedChild(savedInstanceState.getInt("key_displayed_child"));
        }
        // Syncs with the player now so the page shows the current track and play state without
        // waiting for the next callback.
        onCurrentMusicChanged(AudioController.getInstance().getCurrentMusic());
        onPlayStateChanged(AudioController.getInstance().isPlaying());
    }

    @Override
    public boolean applyThemeToView(ColorTheme theme, Object tag, View view) {
        // Each tag handled here returns true; any other tag falls through to the base theme logic.
        if ("playPauseBg".equals(tag)) {
            view.setBackground(DrawableUtils.createSelector(theme.getThemeColor(), 0x1affffff));
            return true;
        } else if ("lyricError".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createRoundSelector(0x33ffffff, 0x33ffffff, DensityUtil.dp2px(activity, 30)));
            return true;
        } else if ("seekBar".equals(tag)) {
            int radius = DensityUtil.dp2px(activity, 8);
            SeekBar bar = (SeekBar) view;
            bar.setProgressDrawable(DrawableUtils.createProgressDrawable(0x33ffffff, theme.getThemeColor(), radius));
            bar.setThumbColor(theme.getThemeColor());
            return true;
        } else if ("progressBar".equals(tag)) {
            if (view instanceof ProgressBar) {
                ((ProgressBar) view).getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            }
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }

    /**
     * Each flag in config refreshes one setting from MusicPreferences, and alignment also applies
     * to the title and artist views. The view part is skipped while lyricView is null, as it is
     * before initView, but the controller still gets the config when it exists.
     */
    public void applyLyricConfig(LyricConfig config) {
        if (lyricView != null) {
            if (config.isTextSizeChanged()) {
                lyricView.setTextSize(MusicPreferences.getInstance().getLyricTextSize());
            }
            if (config.isTextColorChanged()) {
                lyricView.setCurrentTextColor(MusicPreferences.getInstance().getLyricColor());
            }
            if (config.isAlignChanged()) {
                int textAlign = MusicPreferences.getInstance().getInt("lyric_align", 0);
                lyricView.setTextAlign(textAlign);
                NumberUtils.applyTextAlign(textAlign, titleView, artistView);
            }
            if (config.isTypefaceChanged()) {
                int fontType = MusicPreferences.getInstance().getInt("lyric_style", 0);
                lyricView.setTextTypeface(fontType);
            }
        }
        if (lyricController != null) {
            lyricController.applyConfig(config);
        }
    }

    @Override
    public void onPlayStateChanged(boolean isPlayScrollLrc) {
        // One flag drives both lyric scrolling in the controller and the selected state of the
        // play/pause button.
        lyricController.setPlaying(isPlayScrollLrc);
        playPauseButton.setSelected(isPlayScrollLrc);
    }

    @Override
    public void onItemChanged(Object item) {
        super.onItemChanged(item);
        if (item instanceof LyricConfig) {
            applyLyricConfig((LyricConfig) item);
        } else if (item instanceof LyricEvent) {
            // A new offset applies only when the event is for the track on screen; events for
            // other tracks are ignored.
            Music music = ((LyricEvent) item).getMusic();
            if (CommonUtils.isEqual(this.music, music)) {
                lyricView.setTimeOffset(music.getLyricOffset());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.music_play_lyric_setting) {
            LyricSettingDialog.show(activity, lyricController.hasTimedLyrics());
        } else if (v.getId() == R.id.music_lrc_more) {
            LyricMoreDialog.newInstance(music).show(getHostFragmentManager(), null);
        } else if (v.getId() == R.id.music_play_lrc_play_pause) {
            // Only toggles the player; the button's selected state follows later through
            // onPlayStateChanged.
            AudioController.getInstance().playOrPause();
        } else if (v.getId() == R.id.online_search_text && music != null && music.getId() != -1) {
            LyricSearchLauncher.launch(activity, music, music.getTitle());
        } else if (v.getId() == R.id.manual_search_text && music != null && music.getId() != -1) {
            ActivityLyricList.start(activity, music);
        } else if (v.getId() == R.id.edit_lyric_text && music != null && music.getId() != -1) {
            ActivityLyricEdit.start(activity, music);
        } else if (v.getId() == R.id.online_search_text || v.getId() == R.id.manual_search_text
                || v.getId() == R.id.edit_lyric_text) {
            ToastUtils.show(activity, R.string.no_music_enqueue);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The controller is told the page is neither resumed nor active; onResume reverses both in
        // the same order.
        lyricController.setResumed(false);
        lyricController.setActive(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pushes the current position at once so the time, seek bar and lyric line are up to date
        // after a pause.
        onProgressChanged(AudioController.getInstance().getPosition());
        lyricController.setResumed(true);
        lyricController.setActive(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存 ViewFlipper 当前页
        if (flipper != null) {
            outState.putInt("key_displayed_child", flipper.getDisplayedChild());
        }
    }

    @Override
    public void onProgressChanged(int progress) {
        // While the user holds the seek bar, playback updates leave it alone; the time text and
        // lyric line still follow playback.
        if (!progressBar.isPressed()) {
            progressBar.setProgress(progress);
        }
        lyricView.setCurrentTime(progress);
        currentTimeView.setText(MusicListUtil.formatTime(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Swipe is disabled for the length of a seek bar drag and enabled again in
        // onStopTrackingTouch.
        if (activity instanceof ActivityMusicPlay) {
            ((ActivityMusicPlay) activity).setSwipeEnabled(false);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (activity instanceof ActivityMusicPlay) {
            ((ActivityMusicPlay) activity).setSwipeEnabled(true);
        }
    }

    // 歌词加载监听外部状态
    private final LyricStatus.StatusListener lyricListener = new LyricStatus.StatusListener() {
        // Status 5 or 0 shows page 1 and any other status shows page 2, replacing the page 0 shown
        // while loading.
        @Override public void onStatusChanged(int status) {
            if (status == 5 || status == 0) {
                flipper.setDisplayedChild(1);
            } else {
                flipper.setDisplayedChild(2);
            }
        }
    };

    @Override
    public void onCurrentMusicChanged(Music music) {
        // b is true when the track differs from the one last shown.
        boolean b = !CommonUtils.isEqual(this.music, music);
        // Page 0 is shown for a new track or for a new path of the same track; music must not be
        // null, since its path is read here.
        if (b || !CommonUtils.isEqual(music.getPath(), lastPath)) {
            flipper.setDisplayedChild(0);
        }
        this.music = music;
        lastPath = this.music.getPath();
        titleView.setText(music.getTitle());
        artistView.setText(music.getArtist());
        // Seek bar range, enabled state and total time change only for a new track; an id of -1
        // disables seeking.
        if (b) {
            progressBar.setProgress(0);
            progressBar.setMax(music.getDuration());
            progressBar.setEnabled(music.getId() != -1);
            totalTimeView.setText(MusicListUtil.formatTime(music.getDuration()));
        }
        // Lyrics are reloaded on every call, even for the same track, and lyricListener then picks
        // the flipper page.
        LyricUtil.loadLyric(lyricView, music, lyricListener);
    }

}
