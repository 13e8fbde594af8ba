/*
 * Runs the now-playing screen for the current track. It shows the title, the artist, album art (a
 * bitmap or an animated GIF), the favorite state, the seek progress and times, and the transport
 * and mode buttons. initView binds the views, wires the clicks, fills every display from
 * AudioController, and registers with EffectDefaults and the EventBus; onDestroyView unregisters
 * from the bus. After that, player callbacks such as onCurrentMusicChanged, onProgressChanged,
 * onPlayStateChanged, onPlaylistChanged and onTempoChanged keep the views in step, while clicks
 * send commands back to AudioController or open other screens. The music field is the track on
 * display, shared by the text, album art, favorite and artist-click paths.
 */
package app.fragment;

import app.util.ClickGuard;
import app.util.ColorUtil;
import app.common.CommonUtils;
import app.util.DrawableUtils;
import app.util.ToastUtils;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.MusicPreferences;
import app.common.MusicSetUtil;
import app.common.ScaleBounceAnimator;
import app.dialog2.TempoDialog;
import app.equalizer.EqualizerDataHelper;
import app.musicutil.AudioController;
import app.musicutil.MusicListUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityAlbumSave;
import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityPlayQueue;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.ActivityMusicPlay;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.view.SeekBar;
import com.lb.library.AndroidUtil;

import app.theme.ColorTheme;
import app.constant.ThemeManager;

import java.util.List;

import app.data.BackgroundExecutor;
import app.data.MusicManager;

import app.bus.EventBus;

import app.mode.AudioModes;
import app.musicutil.PlaylistsFragment;

import app.equalizer.core.EffectDefaults;

import event.ForwardBackwardEvent;
import app.event.PlayerStateEvent;

import app.annotation.EventSubscriber;

import app.image.BitmapResource;
import app.image.ImageViewUtils;

/**
 * 播放信息界面
 */
public class PlayControlFragment extends ThemedFragment implements View.OnClickListener, SeekBar.SeekBarListener, EffectDefaults.EffectListener {

    /**
     * 控制的固定索引
     */
    private final int fixedIndex = 0;
    private TextView artistText, titleText, currentTimeText,totalTimeText;
    private ImageView forwardButton,backwardButton;
    private ImageView favoriteButton, tempoButton, modeButton, previousButton;
    private ImageView playPauseButton, nextButton, playListButton, soundEffectButton;
    private SeekBar progressBar;
    /**
     * The track on display. It is first read in initView, and onCurrentMusicChanged replaces it
     * only when a non-null track arrives. The artist click, the favorite toggle and the album-art
     * long press all act on this value.
     */
    private Music music;
    private ImageView albumImage;

    /**
     * Returns true when the play queue holds no tracks and, in that case, also shows the
     * list-is-empty toast. Callers use it as a guard before acting on the current track, so the
     * user gets feedback instead of a silent no-op.
     */
    private boolean checkQueueEmpty() {
        boolean isEmpty = AudioController.getInstance().getQueueSize() == 0;
        if (isEmpty) {
            ToastUtils.show(activity, audio.effect.music.equalizer.musicplayer.R.string.list_is_empty);
        }
        return isEmpty;
    }

    /**
     * Takes no arguments; everything shown is read from AudioController once the view is built.
     */
    public static PlayControlFragment newInstance() {
        return new PlayControlFragment();
    }

    @Override
    public void onReady() {
        // An empty bundle is enough because refreshInfo never reads its argument; it only redraws
        // the title, artist and favorite state.
        refreshInfo(new Bundle());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both checks must hold, so progress set from code (fromUser false) or a change made while
        // the bar is not pressed never triggers a seek.
        if (progressBar.isPressed() && fromUser) {
            AudioController.getInstance().seekTo(progress, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return audio.effect.music.equalizer.musicplayer.R.layout.fragment_play_control;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Read before any views are bound because refreshInfo and loadAlbumArt, called at the end
        // of this method, both use it.
        music = AudioController.getInstance().getCurrentMusic();
        titleText = view.findViewById(audio.effect.music.equalizer.musicplayer.R.id.music_play_title);
        artistText = view.findViewById(audio.effect.music.equalizer.musicplayer.R.id.music_play_artist);
        artistText.setOnClickListener(this);
        favoriteButton = view.findViewById(audio.effect.music.equalizer.musicplayer.R.id.music_play_favorite);
        favoriteButton.setOnClickListener(this);
        view.findViewById(audio.effect.music.equalizer.musicplayer.R.id.music_play_equalizer).setOnClickListener(this);
        soundEffectButton = view.findViewById(audio.effect.music.equalizer.musicplayer.R.id.music_play_sound_effect);
        soundEffectButton.setOnClickListener(this);
        view.findViewById(audio.effect.music.equalizer.musicplayer.R.id.music_play_theme).setOnClickListener(this);
        tempoButton = view.findViewById(audio.effect.music.equalizer.musicplayer.R.id.music_play_tempo);
        // The tempo button is visible and clickable only on API 23 (Marshmallow) and above; on
        // older versions it is GONE and gets no listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tempoButton.setVisibility(View.VISIBLE);
            tempoButton.setOnClickListener(this);
        } else {
            tempoButton.setVisibility(View.GONE);
        }
        progressBar = view.findViewById(audio.effect.music.equalizer.musicplayer.R.id.music_play_progress);
        progressBar.setOnSeekBarChangeListener(this);
        currentTimeText = view.findViewById(audio.effect.music.equalizer.musicplayer.R.id.music_play_curr_time);
        totalTimeText = view.findViewById(audio.effect.music.equalizer.musicplayer.R.id.music_play_total_time);

        modeButton = view.findViewById(audio.effect.music.equalizer.musicplayer.R.id.control_mode);
        modeButton.setOnClickListener(this);
        previousButton = view.findViewById(audio.effect.music.equalizer.musicplayer.R.id.control_previous);
        previousButton.setOnClickListener(this);
        playPauseButton = view.findViewById(audio.effect.music.equalizer.musicplayer.R.id.control_play_pause);
        playPauseButton.setOnClickListener(this);
        nextButton = view.findViewById(audio.effect.music.equalizer.musicplayer.R.id.control_next);
        nextButton.setOnClickListener(this);
        playListButton = view.findViewById(audio.effect.music.equalizer.musicplayer.R.id.music_play_list);
        playListButton.setOnClickListener(this);
        // Forward and backward are only looked up here; updateControlLayout decides whether they
        // show and attaches their click listeners.
        forwardButton=view.findViewById(audio.effect.music.equalizer.musicplayer.R.id.control_forward);
        backwardButton=view.findViewById(audio.effect.music.equalizer.musicplayer.R.id.control_backward);
        albumImage = view.findViewById(audio.effect.music.equalizer.musicplayer.R.id.musicplay_info_album2);
        // Opens the save screen only after an image has loaded into the view. Returning true
        // consumes the long press, so no click follows it.
        albumImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (ImageViewUtils.isImageLoaded(albumImage)) {
                    ActivityAlbumSave.start(activity, albumImage, music);
                }
                return true;
            }
        });
        // The initial sync must come after every findViewById above, since each of these calls
        // writes to the bound views: album art, title and favorite, play/pause icon, mode icon,
        // then button sizes.
        loadAlbumArt();
        refreshInfo(savedInstanceState);
        onPlayStateChanged(AudioController.getInstance().isPlaying());
        onPlaylistChanged();
        updateControlLayout();
        EffectDefaults.addListener(this);
        // A synthetic ENABLE_CHANGED event sets the sound-effect button's initial selected
        // state without waiting for a real one.
        onEffectGroupChanged(new PlayerStateEvent(PlayerStateEvent.ENABLE_CHANGED));
        // Registration lets @EventSubscriber methods such as onEffectGroupChanged receive bus
        // events; onDestroyView undoes it.
        EventBus.getInstance().register(this);
    }

    @Override
    protected void onLoadFinished(Object queueItem, Object holder) {
        // The holder built by loadData arrives here. Its track list becomes the queue starting at
        // fixedIndex 0, with the mode value 8 passed as is.
        QueueHolder queueHolder = (QueueHolder) holder;
        AudioController.getInstance().setMusicListAtWithMode(queueHolder.items, fixedIndex, 8);
    }

    @Override
    public boolean applyThemeToView(ColorTheme colorTheme, Object token, View view) {
        // Tokens are matched by string equality. Each handled token returns true to stop further
        // handling; any other token falls through to the superclass.
        if ("playPauseBg".equals(token)) {
            // The selector is built from the theme color and the constant 0x1B000000 - 1, which
            // evaluates to 0x1AFFFFFF.
            view.setBackground(DrawableUtils.createSelector(colorTheme.getThemeColor(), 0x1B000000 - 1));
            return true;
        }
        if ("menuTempo".equals(token)) {
            // The tint is a state list of -1 (0xFFFFFFFF, opaque white) and the theme color, so
            // the selected flag set in onTempoChanged switches the icon color.
            androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createSelectedStateList(-1, colorTheme.getThemeColor()));
            return true;
        }
        return super.applyThemeToView(colorTheme, token, view);
    }

    @Override
    protected QueueHolder loadData(Object obj) {
        // The result of this load step is what onLoadFinished receives; the list holds the tracks
        // of the set from MusicSetUtil.songsSet.
        QueueHolder holder = new QueueHolder();
        holder.items = MusicManager.getInstance().getMusicList(MusicSetUtil.songsSet(activity));
        return holder;
    }

    /**
     * Picks a loader by the album URL. A path ending in "gif" goes through Glide as an animated
     * GifDrawable; anything else, a null path included, goes through ImageViewUtils as a bitmap.
     * In both branches, a clear or a failure shows default_music_circle centered inside, and
     * success shows the art center-cropped.
     */
    private void loadAlbumArt() {
        // The view is null until initView has bound it, so a track change arriving earlier loads
        // nothing.
        if (albumImage == null) {
            return;
        }
        ((DefaultColorTheme) ThemeManager.getInstance().getTheme()).getBackgroundResId();
        String imgPath = ImageViewUtils.getAlbumUrl(music);
        // The match is case-sensitive. For example, "cover.gif" takes the GIF branch, while
        // "cover.GIF" falls to the bitmap loader.
        if (imgPath == null || !imgPath.endsWith("gif")) {
            ImageViewUtils.loadAlbumArt(activity, music, new ViewTarget<View, BitmapResource>(albumImage) {
                @Override
                public void onLoadCleared(Drawable drawable) {
                    super.onLoadCleared(drawable);
                    albumImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    albumImage.setImageResource(audio.effect.music.equalizer.musicplayer.R.drawable.default_music_circle);
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    super.onLoadFailed(drawable);
                    // A failed load falls back to the same placeholder handling as onLoadCleared.
                    onLoadCleared(null);
                }

                @Override
                public void onResourceReady(BitmapResource myDrawable, Transition<? super BitmapResource> transition) {
                    albumImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Wrapping the bitmap with the view's Resources lets BitmapDrawable apply the
                    // display density.
                    albumImage.setImageDrawable(new BitmapDrawable(albumImage.getResources(), myDrawable.getBitmap()));
                }
            });
        } else {
            // The placeholder shows while the GIF loads, and the same drawable is set as the error
            // image. The target's onLoadFailed still resets the scale type through onLoadCleared.
            RequestBuilder<GifDrawable> builder = Glide.with(activity)
                    .asGif()
                    .load(imgPath)
                    .placeholder(audio.effect.music.equalizer.musicplayer.R.drawable.default_music_circle);
            builder.error(audio.effect.music.equalizer.musicplayer.R.drawable.default_music_circle).into(new ViewTarget<View, GifDrawable>(albumImage) {
                @Override
                public void onLoadCleared(Drawable drawable) {
                    super.onLoadCleared(drawable);
                    albumImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    albumImage.setImageResource(audio.effect.music.equalizer.musicplayer.R.drawable.default_music_circle);
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    super.onLoadFailed(drawable);
                    onLoadCleared(null);
                }

                @Override
                public void onResourceReady(GifDrawable drawable, Transition<? super GifDrawable> transition) {
                    albumImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    albumImage.setImageDrawable(drawable);
                    // This custom target does not start the animation itself, so without start()
                    // the GIF would stay on its first frame.
                    drawable.start();
                }
            });
        }
    }

    @EventSubscriber
    public void onEffectGroupChanged(PlayerStateEvent playerStateEvent) {
        // Only effect-group events are acted on; the button's selected state mirrors whether
        // effects are on.
        if (playerStateEvent.isEffectGroupEvent()) {
            soundEffectButton.setSelected(EqualizerDataHelper.getInstance().isEffectsOn());
        }
    }

    @Override
    public void onPlaylistChanged() {
        super.onPlaylistChanged();
        AudioController controller = AudioController.getInstance();
        PlaylistsFragment<Music> playlist = controller.getPlaylist();
        // The icon is derived from the playlist's current play mode, so it is refreshed each time
        // the playlist changes.
        modeButton.setImageResource(AudioModes.getModeIcon(playlist));
    }

    @Override
    public void onProgressChanged(int progress) {
        // Nothing happens until a track exists. While the user is dragging, the thumb is left
        // where the finger holds it, but the time text still follows playback. An empty queue
        // overrides both values: the time shows formatTime(0), the bar resets to 0 and is disabled
        // so it cannot be dragged.
        if (music != null) {
            if (!progressBar.isPressed()) {
                progressBar.setProgress(progress);
            }
            currentTimeText.setText(MusicListUtil.formatTime(progress));
            boolean isEnabledProgress = true;
            if (AudioController.getInstance().getQueueSize() == 0) {
                currentTimeText.setText(MusicListUtil.formatTime(0));
                progressBar.setProgress(0);
                isEnabledProgress = false;
            }
            progressBar.setEnabled(isEnabledProgress);
        }
    }

    @Override
    public void onTempoChanged(boolean isEnabled, float tempo, float pitch) {
        if (tempoButton != null) {
            // Selected only when tempo is enabled and either value differs from 0.5f. For example,
            // enabled with tempo 0.5f and pitch 0.6f is selected, while both at 0.5f is not.
            tempoButton.setSelected(isEnabled && (tempo != 0.5f || pitch != 0.5f));
        }
    }

    @Override
    public void onPlayStateChanged(boolean isEnabled) {
        // Shows the pause icon while playing and the play icon otherwise.
        playPauseButton.setImageResource(isEnabled ?audio.effect.music.equalizer.musicplayer.R.drawable.vector_music_pause: audio.effect.music.equalizer.musicplayer.R.drawable.vector_music_play);
    }

    @Override
    public void onItemChanged(Object obj) {
        // A null forwardButton means initView has not run yet, so there is nothing to lay out.
        if (obj instanceof ForwardBackwardEvent && forwardButton != null) {
            updateControlLayout();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Seek steps come from MusicListUtil. The backward and forward ids only reach this method
        // while updateControlLayout has those buttons shown.
        if(id ==audio.effect.music.equalizer.musicplayer.R.id.control_backward){
            AudioController.getInstance().seekBy(MusicListUtil.getBackwardSeekStep(),false);
        }else if(id ==audio.effect.music.equalizer.musicplayer.R.id.control_forward){
            AudioController.getInstance().seekBy(MusicListUtil.getForwardSeekStep(),false);
        }else if (id == audio.effect.music.equalizer.musicplayer.R.id.control_previous) {
            AudioController.getInstance().previous();
        } else if (id == audio.effect.music.equalizer.musicplayer.R.id.control_play_pause) {
            AudioController.getInstance().playOrPause();
        } else if (id == audio.effect.music.equalizer.musicplayer.R.id.control_next) {
            AudioController.getInstance().next();
        } else if (id == audio.effect.music.equalizer.musicplayer.R.id.control_mode) {
            // Each tap moves to whatever mode AudioModes.getNextMode returns; onPlaylistChanged
            // then redraws the mode icon.
            AudioController.getInstance().setAudioMode(AudioModes.getNextMode());
        } else if (id == audio.effect.music.equalizer.musicplayer.R.id.music_play_list) {
            ActivityPlayQueue.startPlayQueue(activity);
        } else if (id == audio.effect.music.equalizer.musicplayer.R.id.music_play_artist) {
            // The field is copied into a local so the background task uses the track shown at
            // click time, even if onCurrentMusicChanged replaces the field before the task runs.
            Music music = this.music;
            if (music != null && music.isValid()) {
                // The artist lookup runs on BackgroundExecutor; openArtistMusic then moves back to
                // the UI thread to start the screen.
                BackgroundExecutor.execute((Runnable) new Runnable() {
                    public void run() {
                        openArtistMusic(music);
                    }
                });
            }
        } else if (id == audio.effect.music.equalizer.musicplayer.R.id.music_play_favorite) {
            // Order matters. checkQueueEmpty runs first and toasts on an empty queue;
            // toggleFavorite runs only otherwise, and the bounce plays only when it returns true.
            if (!checkQueueEmpty() && AudioController.getInstance().toggleFavorite(music)) {
                ScaleBounceAnimator.getInstance().play(view);
            }
        } else if (id == audio.effect.music.equalizer.musicplayer.R.id.music_play_equalizer) {
            // Gated by ClickGuard.canClick, as are the sound-effect and tempo buttons; the theme
            // button is not.
            if (ClickGuard.canClick()) {
                AndroidUtil.start(activity, ActivityEqualizer.class);
            }
        } else if (id == audio.effect.music.equalizer.musicplayer.R.id.music_play_sound_effect) {
            if (ClickGuard.canClick()) {
                AndroidUtil.start(activity, ActivityEffectGroup.class);
            }
        } else if (id == audio.effect.music.equalizer.musicplayer.R.id.music_play_theme) {
            AndroidUtil.start(activity, ActivityTheme.class);
        } else if (id == audio.effect.music.equalizer.musicplayer.R.id.music_play_tempo) {
            // ClickGuard is checked first, so a blocked tap shows no empty-queue toast. The dialog
            // is shown on the host fragment manager with a null tag.
            if (ClickGuard.canClick() && !checkQueueEmpty()) {
                new TempoDialog().show(getHostFragmentManager(), null);
            }
        }
    }

    private void openArtistMusic(Music music) {
        // Runs on the background thread and looks up the set of type -4 keyed by the artist name.
        // Starting the activity is posted to the UI thread.
        MusicSet artistSet = MusicManager.getInstance().findMusicSet( -4 ,music.getArtist());
        activity.runOnUiThread(new Runnable() {
            public void run() {
                openAlbum(artistSet);
            }
        });
    }

    private void openAlbum(MusicSet musicSet) {
        ActivityAlbumMusic.start(activity, musicSet, false);
    }

    @Override
    public void onDestroyView() {
        // Unregisters from the bus before the superclass tears the view down, so no bus event
        // reaches the dropped views.
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    /**
     * The bundle is never read. The favorite state is set only once the button has been bound.
     */
    private void refreshInfo(Bundle savedInstanceState) {
        updateTitleArtist();
        if (favoriteButton != null) {
            favoriteButton.setSelected(music.isFavorite());
        }
    }

    private void resizeControls(int controlSize,int playPauseSize){
        // controlSize sets the width and height of the mode, previous, next and playlist buttons,
        // and playPauseSize sets those of play/pause; forward and backward keep their own size.
        // Each view's own LayoutParams is changed and set back so the new size takes effect.
        ViewGroup.LayoutParams params = modeButton.getLayoutParams();
        params.width = controlSize;
        params.height = controlSize;
        modeButton.setLayoutParams(params);
        params = previousButton.getLayoutParams();
        params.width = controlSize;
        params.height = controlSize;
        previousButton.setLayoutParams(params);
        params = playPauseButton.getLayoutParams();
        params.width = playPauseSize;
        params.height = playPauseSize;
        playPauseButton.setLayoutParams(params);
        params = nextButton.getLayoutParams();
        params.width = controlSize;
        params.height = controlSize;
        nextButton.setLayoutParams(params);
        params = playListButton.getLayoutParams();
        params.width = controlSize;
        params.height = controlSize;
        playListButton.setLayoutParams(params);
    }

    /**
     * Reads the preference on every call, so toggling it takes effect on the next onItemChanged
     * with a ForwardBackwardEvent. The forward and backward buttons get click listeners only here, only
     * while shown.
     */
    private void updateControlLayout() {
        int controlSize ;
        int playPauseSize;
        MusicPreferences pref=MusicPreferences.getInstance();
        // Defaults to false, so the extra buttons stay hidden until the preference is set.
        boolean show=pref.getBoolean("show_forward_backward",false);
        if(show){
            forwardButton.setVisibility(View.VISIBLE);
            backwardButton.setVisibility(View.VISIBLE);
            // The icons come from MusicListUtil, the same place onClick takes the seek steps from.
            forwardButton.setImageResource(MusicListUtil.getForwardIcon());forwardButton.setOnClickListener(this);
            backwardButton.setImageResource(MusicListUtil.getBackwardIcon());backwardButton.setOnClickListener(this);
            // With the extra buttons shown, the *_size2 dimensions are used; otherwise the base
            // dimensions are used.
            controlSize=getResources().getDimensionPixelSize(audio.effect.music.equalizer.musicplayer.R.dimen.main_bottom_control_size2);
            playPauseSize=getResources().getDimensionPixelSize(audio.effect.music.equalizer.musicplayer.R.dimen.main_bottom_play_pause_size2);
        }else{
            forwardButton.setVisibility(View.GONE);
            backwardButton.setVisibility(View.GONE);
            controlSize=getResources().getDimensionPixelSize(audio.effect.music.equalizer.musicplayer.R.dimen.main_bottom_control_size);
            playPauseSize=getResources().getDimensionPixelSize(audio.effect.music.equalizer.musicplayer.R.dimen.main_bottom_play_pause_size);
        }
        resizeControls(controlSize,playPauseSize);
    }


    /**
     * 更新标题与艺术家
     */
    private void updateTitleArtist() {
        // Reads the music field directly, so it must be set before this runs.
        titleText.setText(music.getTitle());
        artistText.setText(music.getArtist());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The pages swipe again once the bar is let go.
        if (activity instanceof ActivityMusicPlay) {
            ((ActivityMusicPlay) activity).setSeekBarDragging(false);
        }
        // Once the thumb is released, the bar snaps to the player's actual position instead of
        // staying where the finger left it.
        onProgressChanged(AudioController.getInstance().getPosition());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Paired with onStopTrackingTouch; only an ActivityMusicPlay host is told that a drag has
        // begun.
        if (activity instanceof ActivityMusicPlay) {
            ((ActivityMusicPlay) activity).setSeekBarDragging(true);
        }
    }

    @Override
    public void onCurrentMusicChanged(Music music) {
        // A null track is ignored, keeping the previous one on screen.
        if (music == null) {
            return;
        }
        // isSameMusic holds true when the incoming track is not equal to the one shown, and only
        // then are progress and time reset to zero.
        boolean isSameMusic = !CommonUtils.isEqual(music, this.music);
        this.music = music;
        updateTitleArtist();
        loadAlbumArt();
        favoriteButton.setSelected(music.isFavorite());
        // The maximum is set before the position sync at the end, so the progress applied there
        // falls within the new track's range.
        progressBar.setMax(music.getDuration());
        if (isSameMusic) {
            progressBar.setProgress(0);
            currentTimeText.setText(MusicListUtil.formatTime(0));
        }
        totalTimeText.setText(MusicListUtil.formatTime(music.getDuration()));
        // Fills in the current position right away instead of waiting for the next progress tick.
        onProgressChanged(AudioController.getInstance().getPosition());
    }

    /**
     * Carries the track list from loadData to onLoadFinished.
     */
    private class QueueHolder {
        List<Music> items;
    }
}
