/*
 * Edits two ReplayGain preamp gains, one for tracks with gain tags and one for tracks without,
 * each on a seek bar whose share of its max maps linearly onto -15 to +15 dB. onCreateView places
 * each bar from its saved dB value, and onProgressChanged shows the gain rounded to a tenth. Reset
 * only moves both bars back to the middle. OK saves both unrounded values together and pushes them
 * to the player through AudioController.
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

import app.player.AudioPlayer;

import com.prisario.music.view.SeekBar;

import app.theme.ColorTheme;

import app.util.DrawableUtils;

import math.Interpolation;

import java.util.HashMap;
import java.util.Map;

public class ReplayGainPreampDialog extends ThemedDialog implements View.OnClickListener, SeekBar.SeekBarListener {
    private SeekBar withTagSeek, withoutTagSeek;
    private TextView withTagText, withoutTagText;

    public static ReplayGainPreampDialog newInstance() {
        return new ReplayGainPreampDialog();
    }

    private float progressToDb(SeekBar seekBar) {
        // Maps the position as a share of max onto the range: a quarter of max gives -15 + 30 *
        // 0.25 = -7.5 dB, and half of max gives 0 dB.
        return Interpolation.lerp(-15.0f, 15.0f, ((float) seekBar.getProgress()) / ((float) seekBar.getMax()));
    }

    // Both setters are always called, so neither value is skipped
    private static boolean isAnyValueChanged(float value, float value2, AudioPlayer player) {
        // The result is true if either setter returned true; it is what the lambda passed to
        // updatePlayerSettings returns.
        return player.setPreampWithTag(value) | player.setPreampWithoutTag(value2);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean z) {
        // Repeats the progressToDb mapping on the given progress, then rounds to one decimal for
        // display only: 3.46 dB shows as "+3.5dB". A plus sign is added only above zero, so the
        // middle position reads "0.0dB".
        float roundedValue = ((float) Math.round(Interpolation.lerp(-15.0f, 15.0f, ((float) progress) / ((float) seekBar.getMax())) * 10.0f)) / 10.0f;
        String progressText = (roundedValue > 0.0f ? "+" : "") + roundedValue + "dB";
        if (seekBar == withTagSeek) {
            withTagText.setText(progressText);
        } else if(seekBar == withoutTagSeek) {
            withoutTagText.setText(progressText);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean applyThemeToView(ColorTheme theme, Object viewType, View contentView) {
        if ("dialogSeekBar".equals(viewType)) {
            if (contentView instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) contentView;
                seekBar.setThumbColor(theme.getThemeColor());
                seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(theme.getPressedColor(), theme.getThemeColor(), 4));
            }
            return true;
        }
        return super.applyThemeToView(theme, viewType, contentView);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cancel and reset return early; only OK goes on to save. Reset sets both bars to max / 2,
        // which is 0 dB for an even max, and saves nothing until OK is pressed.
        if (id != R.id.dialog_button_ok) {
            if (id == R.id.dialog_button_cancel) {
                dismiss();
                return;
            } else if (id == R.id.dialog_button_reset) {
                withTagSeek.setProgress(withTagSeek.getMax() / 2);
                withoutTagSeek.setProgress(withoutTagSeek.getMax() / 2);
                return;
            } else {
                return;
            }
        }

        float value1 = progressToDb(withTagSeek);
        float value2 = progressToDb(withoutTagSeek);
        // Both gains go to MusicPreferences in a single putAll. The saved values keep full
        // precision, so they can differ slightly from the rounded labels.
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("preamp_with_tag", value1);
        hashMap.put("preamp_without_tag", value2);
        MusicPreferences.getInstance().putAll(hashMap);
        AudioController.getInstance().updatePlayerSettings(player -> isAnyValueChanged(value1, value2, player));
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_replay_gain_preamp, null);

        withTagText = contentView.findViewById(R.id.with_tag_text);
        withoutTagText = contentView.findViewById(R.id.without_tag_text);

        withTagSeek = contentView.findViewById(R.id.with_tag_seek);
        withTagSeek.setOnSeekBarChangeListener(this);
        withoutTagSeek = contentView.findViewById(R.id.without_tag_seek);
        withoutTagSeek.setOnSeekBarChangeListener(this);

        // normalize turns the saved dB into a 0 to 1 share, then the share times max is truncated
        // to a position. The 0 dB default gives 0.5 and the middle of the bar.
        float defaultValue = Interpolation.normalize(-15.0f, 15.0f, MusicPreferences.getInstance().getFloat("preamp_with_tag", 0f));
        withTagSeek.setProgress((int) (((float) withTagSeek.getMax()) * defaultValue), false);
        float defaultValue1 = Interpolation.normalize(-15.0f, 15.0f, MusicPreferences.getInstance().getFloat("preamp_without_tag", 0f));
        withoutTagSeek.setProgress((int) (((float) withoutTagSeek.getMax()) * defaultValue1), false);

        contentView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_button_reset).setOnClickListener(this);
        return contentView;
    }
}
