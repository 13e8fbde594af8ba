/*
 * Lets the user pick a crossfade duration in whole seconds with a seek bar whose position is
 * always one more than the seconds shown. onCreateView reads the saved millisecond value and
 * places the seek bar, using zero when gapless playback is on. onProgressChanged keeps the label
 * in step with the bar. On confirm, onClick writes the milliseconds back, turns gapless playback
 * on exactly when the duration is zero, and hands the duration to AudioController.
 */
package app.dialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import audio.effect.music.equalizer.musicplayer.R;

import app.base.ThemedDialog;

import app.common.MusicPreferences;

import app.musicutil.AudioController;

import com.prisario.music.view.SeekBar;

import app.theme.ColorTheme;

import app.util.DrawableUtils;

public class FadeDurationDialog extends ThemedDialog implements View.OnClickListener, SeekBar.SeekBarListener {
    private TextView durationText;
    private SeekBar fadeSeekBar;
    private String secondsText;

    public static FadeDurationDialog newInstance() {
        return new FadeDurationDialog();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        // The label subtracts one from the position, matching onClick; position 4 shows "3"
        // followed by the localized seconds word.
        durationText.setText((value - 1) + " " + secondsText);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean applyThemeToView(ColorTheme colorTheme, Object type, View themeView) {
        if ("dialogSeekBar".equals(type)) {
            if (themeView instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) themeView;
                seekBar.setThumbColor(colorTheme.getThemeColor());
                seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(colorTheme.getPressedColor(), colorTheme.getThemeColor(), 4));
            }
            return true;
        }
        return super.applyThemeToView(colorTheme, type, themeView);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_confirm) {
            dismiss();
            // Converts the position back to milliseconds: position 4 gives (4 - 1) * 1000 = 3000.
            // Position 1 gives 0, which also turns gapless playback on in the next line.
            int duration = (fadeSeekBar.getProgress() - 1) * 1000;
            MusicPreferences.getInstance().putInt("fade_duration", duration);
            MusicPreferences.getInstance().putBoolean("gapless_playback", duration == 0);
            AudioController.getInstance().setFadeDuration(duration);
        } else if (view.getId() == R.id.dialog_cancel) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_volume_fade_duration, null);
        durationText = contentView.findViewById(R.id.fade_duration_text);
        // durationText and secondsText are both set before the seek bar gets its progress, because
        // onProgressChanged reads both.
        secondsText = activity.getString(R.string.seconds);
        // Gapless defaults to true, so with nothing saved the dialog opens at zero seconds; the
        // 3000 ms fallback applies only once gapless is off.
        boolean gapless = MusicPreferences.getInstance().getBoolean("gapless_playback", true);
        // Duration in seconds; gapless playback means no fade
        int duration = gapless ? 0 : MusicPreferences.getInstance().getInt("fade_duration", 3000) / 1000;

        fadeSeekBar = contentView.findViewById(R.id.fade_duration_seek);
        // With a max of 13, the top position stands for 13 - 1 = 12 seconds.
        fadeSeekBar.setMax(13);
        fadeSeekBar.setOnSeekBarChangeListener(this);
        // A stored 3000 ms becomes 3 seconds and then position 4; integer division drops any
        // fraction of a second.
        fadeSeekBar.setProgress(duration + 1);

        contentView.findViewById(R.id.dialog_confirm).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        return contentView;
    }
}
