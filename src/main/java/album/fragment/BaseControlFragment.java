/*
 * Base class for the playback control bar. initView looks up the shared control views, wires their
 * clicks and the seek bar to this fragment, and then calls the subclass hooks bindViews and
 * onReady. The playback callbacks onPlayStateChanged, onProgressChanged and onCurrentMusicChanged
 * push AudioController state into those views. onCurrentMusicChanged also stores the track in the
 * music field, which the progress handlers read to decide whether seeking is allowed. applyTheme
 * passes the root view and this fragment to ThemeManager, and applyThemeToView maps five keys to
 * colors chosen by useLightColors and getBottomColor, which subclasses can override.
 */
package album.fragment;

import app.util.ColorUtil;
import app.util.DrawableUtils;
import app.util.ViewUtils;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import audio.effect.music.equalizer.musicplayer.R;

import app.base.ThemedMusicFragment;

import com.prisario.music.activity.ActivityMusicPlay;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.panel.SlidingBannerLayout;
import com.prisario.music.view.panel.SlidingUpPanelLayout;
import com.lb.library.AndroidUtil;

import app.theme.ColorTheme;
import app.skin.SkinColorHelper;
import app.constant.ThemeManager;

import app.musicutil.AudioController;
import app.musicutil.MusicListUtil;

public abstract class BaseControlFragment extends ThemedMusicFragment implements View.OnClickListener, SeekBar.SeekBarListener {

    /**
     * These views are assigned in initView, and the playback callbacks below dereference them
     * without null checks, so those callbacks must not run before initView.
     */
    protected SeekBar progressBar;
    protected ImageView albumView;
    protected ImageView playPauseButton;
    protected ImageView leftButton;
    protected ImageView rightButton;
    protected ImageView previousButton;
    protected ImageView nextButton;
    protected TextView titleView;
    protected TextView artistView;
    protected TextView currTimeView;
    protected TextView totalTimeView;
    /**
     * Holds the last non-null track passed to onCurrentMusicChanged. While it is null,
     * onProgressChanged resets the bar and user drags on the seek bar do not seek.
     */
    protected Music music;

    /**
     * Returns true for every event, so the root view's touch listener set in initView consumes all
     * touches that reach it and they are not delivered further.
     */
    private static boolean isTouchConsumed(View view, MotionEvent event) {
        return true;
    }

    /**
     * Called last in onCurrentMusicChanged, after the shared views and the music field are
     * updated, so subclasses see the new state.
     */
    protected abstract void onMusicBound(Music music);

    /**
     * Runs in initView after the shared views are found and their listeners set, but before the
     * initial play state is applied and onReady is called.
     */
    protected abstract void bindViews();

    // Walks up the view tree and closes the first sliding panel or banner found.
    protected void backToPanel() {
        // The nearest matching ancestor wins, whichever of the two types it is. If the climb
        // reaches a parent that is not a View, the loop ends and nothing is closed.
        View view_ = this.rootView;
        while (view_ != null) {
            if (view_ instanceof SlidingUpPanelLayout) {
                ((SlidingUpPanelLayout) view_).collapsePanel();
                break;
            } else if (view_ instanceof SlidingBannerLayout) {
                ((SlidingBannerLayout) view_).closeBanner();
                break;
            } else {
                ViewParent parent_ = view_.getParent();
                if (parent_ instanceof View) {
                    view_ = (View) parent_;
                } else {
                    break;
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_control_2;
    }

    /**
     * Supplies the background for the view keyed bottomRootLayout. The default ignores the theme,
     * and subclasses may override it.
     */
    protected int getBottomColor(ColorTheme theme) {
        return 855638016;
    }

    /**
     * The result picks between the two SkinColorHelper palettes used below. By default it follows
     * theme.isLightTheme().
     */
    protected boolean useLightColors(ColorTheme theme) {
        return theme.isLightTheme();
    }

    @Override
    public void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        progressBar = view.findViewById(R.id.main_control_progress);
        // Routes user drags into onProgressChanged(SeekBar, int, boolean), which performs the
        // seek.
        progressBar.setOnSeekBarChangeListener(this);
        albumView = view.findViewById(R.id.main_control_album);
        leftButton = view.findViewById(R.id.main_control_left);
        rightButton = view.findViewById(R.id.main_control_right);
        playPauseButton = view.findViewById(R.id.main_control_play_pause);
        titleView = view.findViewById(R.id.main_control_title);
        artistView = view.findViewById(R.id.main_control_artist);
        currTimeView = view.findViewById(R.id.main_control_curr_time);
        totalTimeView = view.findViewById(R.id.main_control_total_time);
        previousButton = view.findViewById(R.id.main_control_previous);
        nextButton = view.findViewById(R.id.main_control_next);
        playPauseButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // The back button has no field, so onClick recognises it only by its id.
        view.findViewById(R.id.main_control_back).setOnClickListener(this);
        // Clicks on the album art, title and artist fall through to the last branch of onClick,
        // which opens ActivityMusicPlay.
        albumView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        artistView.setOnClickListener(this);

        view.setOnTouchListener((View v, MotionEvent event) -> {
            return isTouchConsumed(v, event);
        });
        bindViews();
        // Sets the play/pause button from the controller's current state instead of waiting for
        // the next state callback.
        onPlayStateChanged(AudioController.getInstance().isPlaying());
        onReady();
    }

    @Override
    public boolean applyThemeToView(ColorTheme theme, Object key, View view) {
        // Each handled key returns true. Unknown keys go to the superclass. Among ImageViews, only
        // clickable ones get the pressed-state background selector.
        if ("itemTextColor".equals(key)) {
            int color = SkinColorHelper.getTextColor(useLightColors(theme));
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(color));
                if (view.isClickable())
                    ViewUtils.setBackground(view, DrawableUtils.createSelector(0, SkinColorHelper.getPressedColor(useLightColors(theme))));
            }
            return true;
        } else if ("itemTextExtraColor".equals(key)) {
            int color = SkinColorHelper.getSecondaryTextColor(useLightColors(theme));
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(color));
                if (view.isClickable())
                    ViewUtils.setBackground(view, DrawableUtils.createSelector(0, SkinColorHelper.getPressedColor(useLightColors(theme))));
            }
            return true;
        } else if ("bottomRootLayout".equals(key)) {
            view.setBackgroundColor(getBottomColor(theme));
            return true;
        } else if ("seekBar".equals(key)) {
            if (view instanceof SeekBar) {
                // The theme color is passed for the filled part of the progress drawable in both
                // palettes. The track color and the thumb color switch with useLightColors.
                int progressColor = useLightColors(theme) ? 436207616 : 872415231;
                int thumbColor = useLightColors(theme) ? theme.getThemeColor() : -1;
                SeekBar seek = (SeekBar) view;
                seek.setProgressDrawable(DrawableUtils.createProgressDrawable(progressColor, theme.getThemeColor(), 4));
                seek.setThumbColor(thumbColor);
            }
            return true;
        } else if ("favoriteIcon".equals(key)) {
            int normalColor = SkinColorHelper.getTextColor(useLightColors(theme));
            // The view is cast to ImageView without a check, so this key must only be applied to
            // ImageViews or a ClassCastException follows.
            ImageViewCompat.setImageTintList(((ImageView) view), ColorUtil.createSelectedStateList(normalColor, -42406));
            if (view.isClickable())
                ViewUtils.setBackground(view, DrawableUtils.createSelector(0, SkinColorHelper.getPressedColor(useLightColors(theme))));
            return true;
        }
        return super.applyThemeToView(theme, key, view);
    }

    @Override
    public void applyTheme(ColorTheme theme) {
        ThemeManager.getInstance().applyTheme(this.rootView, theme, this);
    }

    @Override
    public void onPlayStateChanged(boolean enabled) {
        // The button's selected flag is true while playing.
        playPauseButton.setSelected(enabled);
    }

    @Override
    public void onClick(View v) {
        int id_ = v.getId();
        if (id_ == R.id.main_control_play_pause) {
            AudioController.getInstance().playOrPause();
        } else if (id_ == R.id.main_control_previous) {
            AudioController.getInstance().previous();
        } else if (id_ == R.id.main_control_next) {
            AudioController.getInstance().next();
        } else if (id_ == R.id.main_control_back) {
            backToPanel();
        } else {
            // Any registered view other than play/pause, previous, next and back ends up here.
            AndroidUtil.start(activity, ActivityMusicPlay.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pulls the current position from AudioController each time the fragment resumes.
        onProgressChanged(AudioController.getInstance().getPosition());
    }

    @Override
    public void onProgressChanged(int progress) {
        // Position updates skip the bar while it is pressed so they don't fight the user's drag,
        // but the time label still updates. With no track, or a track that is not seekable, the
        // bar is reset to 0 of 100 and the label to zero time.
        if (music != null && music.isSeekable()) {
            if (!progressBar.isPressed()) {
                progressBar.setProgress(progress);
            }
            currTimeView.setText(MusicListUtil.formatTime(progress));
        } else {
            progressBar.setProgress(0);
            progressBar.setMax(100);
            currTimeView.setText(MusicListUtil.formatTime(0L));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seeks only for user drags, and never while no track is bound or the bound track's id is
        // -1.
        if (fromUser && music != null && music.getId() != -1) {
            AudioController.getInstance().seekTo(progress, false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onCurrentMusicChanged(Music music) {
        // A null track is ignored, so the previous track's views and the music field stay as they
        // were. The maximum is set to the duration before any setProgress call so progress is
        // clamped to the new range. A track that is not seekable gets a disabled bar at 0.
        if (music != null) {
            progressBar.setMax(music.getDuration());
            totalTimeView.setText(MusicListUtil.formatTime(music.getDuration()));
            if (!music.isSeekable()) {
                progressBar.setEnabled(false);
                progressBar.setProgress(0);
            } else {
                progressBar.setEnabled(true);
            }
            leftButton.setSelected(music.isFavorite());
            titleView.setText(music.getTitle());
            artistView.setText(music.getArtist());
            this.music = music;
            onMusicBound(music);
        }
    }
}
