/*
 * Lets the user set shake sensitivity on a seek bar and saves it only when OK is pressed. The
 * stored level is a fraction that onCreateView multiplies by the bar's max to get a progress. OK
 * divides the progress by max and hands the result to applyLevel. The minus, plus and reset
 * buttons only move the bar. applyThemeToView colors views tagged as image buttons or the seek
 * bar.
 */
package app.dialog2;

import app.util.ViewUtils;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import audio.effect.music.equalizer.musicplayer.R;

import app.theme.ColorTheme;
import app.base.ThemedDialog;
import app.common.MusicPreferences;
import app.util.DrawableUtils;
import musicutil.ShakeManager;

import com.prisario.music.view.SeekBar;

public class ShakeLevelDialog extends ThemedDialog implements View.OnClickListener, SeekBar.SeekBarListener {

    private SeekBar seekBar;
    private TextView levelText;

    public static ShakeLevelDialog newInstance() {
        return new ShakeLevelDialog();
    }

    /**
     * The level is saved to preferences first, then applied to the live ShakeManager, and finally
     * announced to the activity.
     */
    private void applyLevel(float level) {
        MusicPreferences.getInstance().setShakeLevel(level);
        ShakeManager.getInstance().setShakeLevel(level);
        activity.onItemChanged(new ShakeLevelEvent());
    }


    /**
     * Carries no data; its type alone tells the activity's onItemChanged that the shake level
     * changed.
     */
    public static class ShakeLevelEvent {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_shake_level, null);
        levelText = contentView.findViewById(R.id.shake_level_number);
        seekBar = contentView.findViewById(R.id.shake_level_seek);
        seekBar.setOnSeekBarChangeListener(this);

        float level = MusicPreferences.getInstance().getShakeLevel();
        // The fraction is scaled and truncated; for example, a level of 0.5 with a max of 9 gives
        // 4.5, which becomes 4.
        seekBar.setProgress((int) (level * seekBar.getMax()), false);

        contentView.findViewById(R.id.shake_level_minus).setOnClickListener(this);
        contentView.findViewById(R.id.shake_level_plus).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_button_reset).setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label is progress plus one, so a progress of 0 shows "1".
        levelText.setText(String.valueOf(progress + 1));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shake_level_minus:
                // Minus and plus clamp the progress to 0..max, so repeated taps at either end
                // change nothing.
                seekBar.setProgress(Math.max(0, seekBar.getProgress() - 1), false);
                break;
            case R.id.shake_level_plus:
                seekBar.setProgress(Math.min(seekBar.getMax(), seekBar.getProgress() + 1), false);
                break;
            case R.id.dialog_button_ok:
                // The float cast avoids integer division; for example, progress 4 with a max of 9
                // gives about 0.444.
                applyLevel((float) seekBar.getProgress() / seekBar.getMax());
                dismiss();
                break;
            case R.id.dialog_button_reset:
                // Reset moves the bar to half of max, truncated (a max of 9 gives 4); nothing is
                // saved until OK.
                seekBar.setProgress((int) (seekBar.getMax() * 0.5f), false);
                break;
        }
    }

    @Override
    public boolean applyThemeToView(ColorTheme theme, Object tag, View view) {
        // A matched tag returns true even when the view has an unexpected type, so the base class
        // never handles that tag.
        if ("dialogImageThemeButton".equals(tag)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getThemeColor()));
                ViewUtils.setBackground(view, DrawableUtils.createSelector(Color.TRANSPARENT, theme.getPressedColor()));
            }
            return true;
        } else if ("dialogSeekBar".equals(tag)) {
            if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                seekBar.setThumbColor(theme.getThemeColor());
                seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(theme.getPressedColor(), theme.getThemeColor(), 4));
            }
            return true;
        }
        // Tags not handled here go to ThemedDialog.
        return super.applyThemeToView(theme, tag, view);
    }
}
