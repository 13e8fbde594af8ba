/*
 * initView lets the window show over the lock screen and sets the clock format. It wires the five
 * buttons to onClick, then fills in the song and play state by calling the same two callbacks the
 * player uses later. Both callbacks check their views for null, since they may run before initView
 * has found them. Player actions go through AudioController; the queue and menu open as a dialog
 * and a popup.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lock.LockRightLayout;

import app.common.MusicPreferences;
import app.dialog2.LockScreenQueueDialog;
import app.image.ArtworkLoader;
import app.musicutil.AudioController;
import app.popup.LockMenu;

/**
 * The player shown over the lock screen while music plays (setting "preference_lock_screen"):
 * clock, song, artwork and controls; sliding it to the right closes it. The clock follows the
 * time format setting (0 = 12 h, 1 = 24 h, 2 = the system's) and the background the
 * "lock_background" setting (0 = the theme, 1 = the song's artwork).
 */
public class LockActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These views stay null until initView finds them.
     */
    private TextView titleView;
    private TextView artistView;
    private ImageView artworkView;
    private ImageView backgroundView;
    private View playPauseView;

    public static void start(Context context) {
        Intent intent = new Intent(context, LockActivity.class);
        // NEW_TASK lets a context that is not an activity start the screen. The other flags keep
        // it out of the recent-apps list and skip the opening animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // setShowWhenLocked needs API 27 or later; older versions use the window flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        ((LockRightLayout) rootView).setOnSlideCompleteListener(view -> finish());
        titleView = rootView.findViewById(R.id.lock_title);
        artistView = rootView.findViewById(R.id.lock_artist);
        artworkView = rootView.findViewById(R.id.lock_artwork);
        backgroundView = rootView.findViewById(R.id.lock_background);
        playPauseView = rootView.findViewById(R.id.lock_play_pause);
        TextClock time = rootView.findViewById(R.id.lock_time);
        int format = MusicPreferences.getInstance().getLockTimeFormat();
        // Format 2 keeps TextClock's own patterns, which follow the system setting. Otherwise the
        // same pattern goes in both slots so the system setting has no effect: at 21:05, "h:mm"
        // shows "9:05" and "HH:mm" shows "21:05".
        if (format != 2) {
            String pattern = format == 0 ? "h:mm" : "HH:mm";
            time.setFormat12Hour(pattern);
            time.setFormat24Hour(pattern);
        }
        for (int id : new int[]{R.id.lock_previous, R.id.lock_play_pause, R.id.lock_next, R.id.lock_queue, R.id.lock_menu}) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        // The screen can open mid-song, so it is filled at once rather than waiting for the next
        // change.
        onCurrentMusicChanged(AudioController.getInstance().getCurrentMusic());
        onPlayStateChanged(AudioController.getInstance().isPlaying());
    }

    @Override
    public void onCurrentMusicChanged(Music music) {
        super.onCurrentMusicChanged(music);
        // A null song leaves the texts and artwork of the last one shown.
        if (titleView == null || music == null) {
            return;
        }
        titleView.setText(music.getTitle());
        artistView.setText(music.getArtist());
        ArtworkLoader.load(artworkView, music, R.drawable.default_pic_v, true);
        // When the setting is unset the default is 1, the artwork. Any value other than 0 counts
        // as artwork.
        boolean artworkBackground = MusicPreferences.getInstance().getInt("lock_background", 1) != 0;
        backgroundView.setVisibility(artworkBackground ? View.VISIBLE : View.GONE);
        if (artworkBackground) {
            ArtworkLoader.loadBackground(backgroundView, music, R.drawable.default_pic_v);
        }
    }

    /**
     * The player reports its playing state here.
     */
    @Override
    public void onPlayStateChanged(boolean playing) {
        super.onPlayStateChanged(playing);
        if (playPauseView != null) {
            // The selected state marks that music is playing.
            playPauseView.setSelected(playing);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lock_previous) {
            AudioController.getInstance().previous();
        } else if (id == R.id.lock_play_pause) {
            AudioController.getInstance().playOrPause();
        } else if (id == R.id.lock_next) {
            AudioController.getInstance().next();
        } else if (id == R.id.lock_queue) {
            LockScreenQueueDialog.newInstance().show(getSupportFragmentManager(), null);
        } else if (id == R.id.lock_menu) {
            new LockMenu(this).show(v);
        }
    }
}
