/*
 * Shows a read-only detail dialog for one track: title, album, artist, genre, path, duration,
 * size, date, bitrate and sample rate. Buttons close it or open the tag editor. The track comes
 * from the arguments in onCreateView, so the dialog needs to be created through one of the
 * factories. When the Music object already holds both bitrate and sample rate, they are shown
 * directly. Otherwise they are read on BackgroundExecutor, stored on the Music and posted to the
 * main thread for display.
 */
package app.dialog2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import audio.effect.music.equalizer.musicplayer.R;

import app.base.ThemedDialog;
import app.util.DateUtil;
import app.util.DensityUtil;
import app.util.DrawableUtils;
import app.util.MainHandler;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.entity.Music;

import app.model.AudioFormatReader;
import app.data.BackgroundExecutor;

import app.musicutil.MusicListUtil;

import app.theme.ColorTheme;

public class MusicDetailDialog extends ThemedDialog implements View.OnClickListener {
    /**
     * Read from the arguments in onCreateView; the text setters there use it without null checks.
     */
    private Music music;
    /**
     * Assigned in onCreateView together with bitrateView; showBitrateAndSampleRate returns early
     * while it is still null.
     */
    private TextView sampleRateView;
    private TextView bitrateView;

    public static MusicDetailDialog newInstance(Music music) {
        // Passing a null title leaves the title from the layout in place.
        return newInstanceWithTitle(music, null);
    }

    public static MusicDetailDialog newInstanceWithTitle(Music music, String title) {
        MusicDetailDialog dialog = new MusicDetailDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        bundle.putString("title", title);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Display bitrate and sample info
     */
    @SuppressLint("SetTextI18n")
    private void showBitrateAndSampleRate(int bitrate, int sampleRate) {
        if (sampleRateView == null) {
            return;
        }
        if (sampleRate <= 0) {
            sampleRateView.setText("unknown");
        } else {
            sampleRateView.setText(sampleRate + " Hz");
        }

        if (bitrate <= 0) {
            bitrateView.setText("unknown");
        } else if (bitrate < 1000) {
            bitrateView.setText(bitrate + " bps");
        } else {
            bitrateView.setText(bitrate / 1000 + " kbps");
        }
    }

    @Override
    public boolean applyThemeToView(ColorTheme colorTheme, Object obj, View view) {
        if ("dialogContentMessage".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(colorTheme.isLightTheme() ? -13619152 : -1);
            }
            return true;
        }
        if ("dialogMessage".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(colorTheme.isLightTheme() ? -1724895184 : -855638017);
            }
            return true;
        }
        if ("buttonEdit".equals(obj)) {
            ((TextView) view).setTextColor(colorTheme.isLightTheme() ? -570425344 : -1);
            int pressedColor;
            if (colorTheme.isLightTheme()) {
                pressedColor = 637534208;
            } else {
                pressedColor = 872415231;
            }
            int normalColor;
            if (colorTheme.isLightTheme()) {
                normalColor = 218103808;
            } else {
                normalColor = 234881023;
            }
            view.setBackground(DrawableUtils.createRoundSelector(normalColor, pressedColor, DensityUtil.dp2px(this.activity, 8.0F)));
            return true;
        }
        if ("buttonCancel".equals(obj)) {
            ((TextView) view).setTextColor(-1);
            view.setBackground(DrawableUtils.createRoundSelector(colorTheme.getThemeColor(), 872415231, DensityUtil.dp2px(this.activity, 8.0F)));
            return true;
        }
        return super.applyThemeToView(colorTheme, obj, view);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_button_edit) {
            // The editor is opened for the same track after the dialog is dismissed.
            dismiss();
            ActivityEditTags.start(this.activity, music);
        } else if (view.getId() == R.id.dialog_button_ok) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        String str;
        if (getArguments() != null) {
            music = getArguments().getParcelable("music");
            // The title argument is optional; null leaves the layout's own title text.
            str = getArguments().getString("title", null);
        } else {
            str = null;
        }
        // Inflated against the container for layout params but not attached; the dialog attaches
        // it.
        View inflate = layoutInflater.inflate(R.layout.dialog_music_detail, viewGroup, false);
        if (str != null) {
            ((TextView) inflate.findViewById(R.id.dialog_title)).setText(str);
        }
        inflate.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        inflate.findViewById(R.id.dialog_button_edit).setOnClickListener(this);
        ((TextView) inflate.findViewById(R.id.music_edit_name)).setText(music.getTitle());
        ((TextView) inflate.findViewById(R.id.music_edit_album)).setText(music.getAlbum());
        ((TextView) inflate.findViewById(R.id.music_edit_artist)).setText(music.getArtist());
        ((TextView) inflate.findViewById(R.id.music_edit_genre)).setText(music.getGenre());
        ((TextView) inflate.findViewById(R.id.tv_music_detail_path)).setText(music.getPath());
        ((TextView) inflate.findViewById(R.id.tv_music_detail_duration)).setText(MusicListUtil.formatTime(music.getDuration()));
        ((TextView) inflate.findViewById(R.id.tv_music_detail_size)).setText(Formatter.formatFileSize(getActivity(), music.getSize()));
        ((TextView) inflate.findViewById(R.id.tv_music_detail_date)).setText(DateUtil.formatDate(music.getDate(), "yyyy-MM-dd HH:mm"));

        bitrateView = inflate.findViewById(R.id.tv_music_detail_bit);
        sampleRateView = inflate.findViewById(R.id.tv_music_detail_sample);

        // Use existing values if present
        if (music.getBitrate() != -1 && music.getSampleRate() != -1) {
            showBitrateAndSampleRate(music.getBitrate(), music.getSampleRate());
        } else {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Index 0 is used as the bitrate and index 1 as the sample rate. Writing them
                    // onto the Music lets a later dialog for the same object skip this read.
                    int[] info = AudioFormatReader.getInstance().readFormat(music);
                    music.setBitrate(info[0]);
                    music.setSampleRate(info[1]);

                    // Views are only updated on the main thread, so the display is posted through
                    // MainHandler.
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            showBitrateAndSampleRate(info[0], info[1]);
                        }
                    });
                }
            });
        }
        return inflate;
    }
}
