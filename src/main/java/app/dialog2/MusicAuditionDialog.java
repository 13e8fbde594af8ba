/*
 * Plays a preview of one song inside a dialog with its own AuditionPlayer, giving play/pause, a
 * seek bar and elapsed and total times. The preview and the main player exclude each other:
 * starting the preview stops AudioController, and when AudioController reports playback enabled
 * the preview pauses. The controller listener is added in onCreateView and removed in
 * onDestroyView. The player is paused in onStop and released on dismiss.
 */
package app.dialog2;

import app.util.DrawableUtils;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.MusicViewListener;
import app.base.ThemedDialog;
import app.musicutil.AudioController;
import app.musicutil.MusicListUtil;

import audio.effect.music.equalizer.musicplayer.R;

import app.audition.AuditionPlayer;

import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;

import app.theme.ColorTheme;

public class MusicAuditionDialog extends ThemedDialog implements View.OnClickListener, SeekBar.SeekBarListener, MusicViewListener, AuditionPlayer.AuditionListener {

    private AuditionPlayer audioPlayer;
    private ImageView playButton;
    private TextView currentTimeText;
    private SeekBar progressBar;
    /**
     * True while the user drags the seek bar, so that player progress updates don't pull the thumb
     * away from the finger.
     */
    private boolean isSeeking;
    /**
     * Read from the arguments in onCreateView; the title, total time and seek-bar max all come
     * from it.
     */
    private Music music;

    public static MusicAuditionDialog newInstance(Music music) {
        MusicAuditionDialog dialog = new MusicAuditionDialog();
        Bundle arguments = new Bundle();
        arguments.putParcelable("music", music);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        playButton.setSelected(playing);
        // When the preview starts playing, the main player is stopped so the two don't overlap.
        if (playing) AudioController.getInstance().stop();
    }

    @Override
    public void onProgressUpdate(int progress) {
        if (!isSeeking) {
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for both player updates and drags, so the time text follows either one; only user
        // drags seek the player, so progress updates don't trigger seeks.
        currentTimeText.setText(MusicListUtil.formatTime(progress));
        if (fromUser) {
            audioPlayer.seekTo(progress);
        }
    }

    @Override
    public boolean applyThemeToView(ColorTheme theme, Object object, View view) {
        // Themes through the progressBar field rather than the passed view, with the track color
        // picked by light or dark theme.
        if ("seekBar".equals(object)) {
            int color = theme.isLightTheme() ? 0x33000000 : 0x33FFFFFF;
            progressBar.setProgressDrawable(DrawableUtils.createProgressDrawable(color, theme.getThemeColor(), 8));
            progressBar.setThumbColor(theme.getThemeColor());
            return true;
        }
        return super.applyThemeToView(theme, object, view);
    }

    @Override
    public void onPlayStateChanged(boolean enable) {
        // Main playback becoming enabled pauses the preview; onPlayingChanged covers the opposite
        // direction.
        if (enable && audioPlayer.isPlaying()) audioPlayer.pause();
    }

    @Override
    public void applyTheme(ColorTheme theme) {

    }


    @Override
    public void onCurrentMusicChanged(Music music) {

    }

    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void onItemChanged(Object object) {

    }

    @Override
    public void onProgressChanged(int current) {

    }

    @Override
    public void onClick(View v) {
        // The play button is the only click source, so any click toggles between play and pause.
        if (audioPlayer.isPlaying()) audioPlayer.pause();
        else audioPlayer.play();
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isSeeking = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            music = getArguments().getParcelable("music");
        }
        View view = inflater.inflate(R.layout.dialog_music_audition, container, false);
        TextView title = view.findViewById(R.id.dialog_music_title);
        title.setText(music.getTitle());
        TextView totalTime = view.findViewById(R.id.dialog_music_total_time);
        totalTime.setText(MusicListUtil.formatTime(music.getDuration()));
        currentTimeText = view.findViewById(R.id.dialog_music_curr_time);
        currentTimeText.setText(MusicListUtil.formatTime(0L));
        playButton = view.findViewById(R.id.dialog_music_play);
        playButton.setOnClickListener(this);
        progressBar = view.findViewById(R.id.dialog_music_progress);
        progressBar.setOnSeekBarChangeListener(this);
        // The max is the song duration, in the same units formatTime receives, so progress values
        // map straight to the time text.
        progressBar.setMax(music.getDuration());
        audioPlayer = new AuditionPlayer(music);
        // The listener and clip end are set before prepare so the player's first callbacks already
        // reach this dialog.
        audioPlayer.setListener(this);
        audioPlayer.setClipEnd(Integer.MAX_VALUE);
        audioPlayer.prepare();
        AudioController.getInstance().addListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AudioController.getInstance().removeListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Released here, once, when the dialog goes away; onStop only pauses.
        audioPlayer.release();
    }

    @Override
    public void onStop() {
        audioPlayer.pause();
        super.onStop();
    }
}
