/*
 * Driving player screen: it mirrors AudioController's current song, play state, mode and position,
 * and sends button presses and seeks back to the controller. start sends the user to the warning
 * screen first while the drive warning preference is set. initView wires the controls, then calls
 * the state callbacks with the controller's current values, so the views are filled before any
 * later call to those callbacks updates them. The seek bar listener uses fromUser to tell user
 * drags apart from the programmatic position updates.
 */
package com.prisario.music.activity;

import app.util.DensityUtil;
import app.util.DrawableUtils;
import app.util.StatusBarUtils;
import app.util.ColorUtil;
import app.util.ViewUtils;
import utils.WindowUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.lb.library.AndroidUtil;

import app.theme.ColorTheme;

import app.common.CommonUtils;
import app.common.MusicPreferences;
import app.common.ScaleBounceAnimator;

import app.musicutil.AudioController;
import app.musicutil.MusicListUtil;

import app.mode.AudioMode;
import app.mode.AudioModes;

public class ActivityDriveMode extends BaseActivity implements View.OnClickListener, SeekBar.SeekBarListener {
    private ImageView playPauseView, loopView, randomView, favoriteView;
    private TextView titleView, artistView, currTimeView, totalTimeView;
    private SeekBar progressBar;
    /**
     * Last song passed to onCurrentMusicChanged. It is used to detect a track change and is the
     * song the favourite button toggles.
     */
    private Music currentMusic;

    /**
     * While isDriveWarning is true, the warning screen opens instead. That screen clears the flag
     * on confirm, so the warning appears only until the user accepts it once.
     */
    public static void start(Context context) {
        if (MusicPreferences.getInstance().isDriveWarning()) {
            AndroidUtil.start(context, ActivityDriveRemind.class);
        } else {
            AndroidUtil.start(context, ActivityDriveMode.class);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drive_mode;
    }

    @Override
    protected boolean onInit(Bundle saveInstance) {
        WindowUtils.initWindow(this);
        CommonUtils.setScreenAlwaysOn(this, true);
        return super.onInit(saveInstance);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        titleView = view.findViewById(R.id.drive_mode_title);
        artistView = view.findViewById(R.id.drive_mode_artist);
        playPauseView = view.findViewById(R.id.drive_mode_play_pause);
        loopView = view.findViewById(R.id.drive_mode_loop);
        randomView = view.findViewById(R.id.drive_mode_random);
        favoriteView = view.findViewById(R.id.drive_mode_favorite);

        progressBar = view.findViewById(R.id.drive_mode_progress);
        progressBar.setOnSeekBarChangeListener(this);
        currTimeView = view.findViewById(R.id.drive_mode_curr_time);
        totalTimeView = view.findViewById(R.id.drive_mode_total_time);

        view.findViewById(R.id.drive_mode_close).setOnClickListener(this);
        view.findViewById(R.id.drive_mode_queue).setOnClickListener(this);
        View previousView = view.findViewById(R.id.drive_mode_previous);
        previousView.setOnClickListener(this);
        View nextView = view.findViewById(R.id.drive_mode_next);
        nextView.setOnClickListener(this);
        // The show_forward_backward preference, false by default, decides whether the seek buttons
        // are shown at all.
        if (MusicPreferences.getInstance().getBoolean("show_forward_backward", false)) {
            ImageView forwardView = view.findViewById(R.id.drive_mode_forward);
            forwardView.setImageResource(MusicListUtil.getForwardIcon());
            forwardView.setOnClickListener(this);
            ImageView backwardView = view.findViewById(R.id.drive_mode_backward);
            backwardView.setImageResource(MusicListUtil.getBackwardIcon());
            backwardView.setOnClickListener(this);
        } else {
            // Without seek buttons, enlarge the remaining transport controls
            view.findViewById(R.id.drive_mode_forward).setVisibility(View.GONE);
            view.findViewById(R.id.drive_mode_backward).setVisibility(View.GONE);
            // With the seek buttons gone, previous, play/pause and next each become an 88dp square
            // with 24dp padding on every side.
            setSizeAndPadding(previousView, 88, 24, 24, 24,
                    24);
            setSizeAndPadding(playPauseView, 88, 24, 24, 24,
                    24);
            setSizeAndPadding(nextView, 88, 24, 24, 24,
                    24);
            // These tag values match the previousView and nextView cases in applyThemeToView,
            // which give these two buttons a tinted ripple.
            previousView.setTag("previousView");
            nextView.setTag("nextView");
        }
        playPauseView.setOnClickListener(this);
        loopView.setOnClickListener(this);
        randomView.setOnClickListener(this);
        favoriteView.setOnClickListener(this);
        // Fills the views from the controller's state. onCurrentMusicChanged runs first, so the
        // duration and the bar's max are set before onProgressChanged applies the position.
        onCurrentMusicChanged(AudioController.getInstance().getCurrentMusic());
        onPlayStateChanged(AudioController.getInstance().isPlaying());
        onPlaylistChanged();
        onProgressChanged(AudioController.getInstance().getPosition());
    }

    /**
     * Arguments are in dp and are converted with DensityUtil. Width and height change only when
     * the view already has layout params, while padding is always applied. Example: size 88 on a
     * 2x-density screen gives a square of about 176px.
     */
    private void setSizeAndPadding(View view, int size, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = layoutParams.height = DensityUtil.dp2px(this, size);
            view.setLayoutParams(layoutParams);
        }

        view.setPadding(DensityUtil.dp2px(this, left), DensityUtil.dp2px(this, top),
                DensityUtil.dp2px(this, right), DensityUtil.dp2px(this, bottom));
    }

    @Override
    public boolean applyThemeToView(ColorTheme theme, Object object, View view) {
        // Each theme tag gets its own ripple and tint. Returning true marks the view as handled,
        // and any tag not listed here goes to the base class.
        if ("modeButton".equals(object)) {
            int color = theme.getBackgroundColor();
            ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(Color.TRANSPARENT, color));
            ImageViewCompat.setImageTintList((ImageView) view,
                    ColorUtil.createSelectedStateList(theme.getSecondaryTextColor(), theme.getTextColor()));
            return true;
        } else if ("seekBar".equals(object)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(theme.getThemeColor());
            seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(theme
                    .isLightTheme() ? 0x26000000 : 0x80ffffff, theme.getThemeColor(), 20));
            return true;
        } else if ("playPauseButton".equals(object)) {
            ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(theme.getThemeColor(), 0x26ffffff));
            return true;
        } else if ("favorite".equals(object)) {
            // The favourite tint switches with the selected state, which onCurrentMusicChanged
            // sets from isFavorite.
            ImageViewCompat.setImageTintList((ImageView) view,
                    ColorUtil.createSelectedStateList(theme.getTextColor(), 0xffff5a5a));
            ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(Color.TRANSPARENT, theme.getBackgroundColor()));
            return true;
        } else if ("controlButton".equals(object)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTextColor()));
            ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(Color.TRANSPARENT, theme.getBackgroundColor()));
            return true;
        } else if ("previousView".equals(object) || "nextView".equals(object)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTextColor()));
            ViewUtils.setBackground(view, DrawableUtils.createRippleDrawable(theme.isLightTheme() ? 0x1a000000 : 0x1affffff, theme.getBackgroundColor()));
            return true;
        }
        return super.applyThemeToView(theme, object, view);
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        // The play/pause button's selected state follows playback: selected while playing.
        playPauseView.setSelected(playing);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.drive_mode_random) {
            // Both mode buttons only pass a new mode to the controller. Their icons and selected
            // states are updated in onPlaylistChanged, not here.
            AudioController.getInstance().setAudioMode(AudioModes.randomMode());
        } else if (id == R.id.drive_mode_loop) {
            AudioController.getInstance().setAudioMode(AudioModes.loopMode());
        } else if (id == R.id.drive_mode_previous) {
            AudioController.getInstance().previous();
        } else if (id == R.id.drive_mode_next) {
            AudioController.getInstance().next();
        } else if (id == R.id.drive_mode_queue) {
            ActivityPlayQueue.startPlayQueue(this);
        } else if (id == R.id.drive_mode_close) {
            onBackPressed();
        } else if (id == R.id.drive_mode_forward) {
            AudioController.getInstance().seekBy(MusicListUtil
                    .getForwardSeekStep(), false);
        } else if (id == R.id.drive_mode_backward) {
            AudioController.getInstance().seekBy(MusicListUtil
                    .getBackwardSeekStep(), false);
        } else if (id == R.id.drive_mode_play_pause) {
            AudioController.getInstance().playOrPause();
        } else if (id == R.id.drive_mode_favorite) {
            // The icon bounces only when toggleFavorite returns true. This branch does not change
            // favoriteView's selected state.
            if (AudioController.getInstance().toggleFavorite(currentMusic)) {
                ScaleBounceAnimator.getInstance().play(v);
            }
        }
    }

    @Override
    public void onPlaylistChanged() {
        // Both icons come from AudioModes for the current mode. The random icon is selected only
        // when the mode type is 0, while the loop icon is always selected.
        AudioMode<Music> playMode = AudioController.getInstance().getAudioMode();
        randomView.setImageResource(AudioModes.getRandomIcon(playMode));
        randomView.setSelected(playMode.getType() == 0);
        loopView.setImageResource(AudioModes.getLoopIcon(playMode));
        loopView.setSelected(true);
    }

    @Override
    public void onProgressChanged(int progress) {
        currTimeView.setText(MusicListUtil.formatTime(progress));
        // While the bar is pressed, only the time text updates, so the thumb stays under the
        // user's finger instead of jumping to the playback position.
        if (!progressBar.isPressed()) {
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek. setProgress calls from onProgressChanged and onCurrentMusicChanged don't feed
        // back into seekTo.
        if (fromUser) {
            AudioController.getInstance().seekTo(progress, false);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // On release, the time text and the bar return to the controller's actual position.
        onProgressChanged(AudioController.getInstance().getPosition());
    }

    @Override
    public void onCurrentMusicChanged(Music music) {
        // The check runs before currentMusic is overwritten, so it compares against the previous
        // song.
        boolean sameMusic = CommonUtils.isEqual(currentMusic, music);
        currentMusic = music;
        titleView.setText(music.getTitle());
        artistView.setText(music.getArtist());
        favoriteView.setSelected(music.isFavorite());
        // Only reset the progress when the track actually changed
        if (!sameMusic) {
            progressBar.setProgress(0);
            currTimeView.setText(MusicListUtil.formatTime(0));
        }
        totalTimeView.setText(MusicListUtil.formatTime(music.getDuration()));
        progressBar.setMax(music.getDuration());
        // Seeking is turned off for a song whose id is -1.
        progressBar.setEnabled(music.getId() != -1);
    }
}
