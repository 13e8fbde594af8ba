/*
 * Connects the equalizer screen's volume and boost sliders, and four knobs that each pair with an
 * on/off select box, to the shared VolumeController and EqualizerDataHelper singletons. A
 * control's position is turned into a fraction of its max and written to a singleton. Slider
 * changes are written only when the user made them, but every knob change is written. refresh
 * reads the stored fractions back and scales them to each control's max. A select box enables or
 * disables its paired knob. Touching a slider or a knob turns the activity's scrolling off until
 * the touch ends.
 */
package app.empty;

import app.util.LayoutDirectionUtil;

import android.view.View;
import android.view.ViewGroup;

import app.equalizer.EqualizerDataHelper;
import app.musicutil.VolumeController;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import app.event.PlayerStateEvent;

public class EqualizerEffectPanel implements SeekBar.SeekBarListener,
        RotateStepBar.OnRotateChangedListener, SelectBox.SelectChangedListener, VolumeController.VolumeListener {
    private SeekBar boostSeek;
    private RotateStepBar reverseBar;
    private RotateStepBar balanceBar;
    private RotateStepBar rotateBar;
    private RotateStepBar sampleRateBar;
    private ActivityEqualizer activity;
    private SeekBar volumeSeek;
    private SelectBox rotateBox;
    private SelectBox reverseBox;
    private SelectBox balanceBox;
    private SelectBox sampleRateBox;

    /**
     * Looks up every control by id on the activity and registers this panel as its listener, so
     * the activity's layout must already contain these views.
     */
    public EqualizerEffectPanel(ActivityEqualizer activity) {
        this.activity = activity;
        volumeSeek = activity.findViewById(R.id.equalizer_seek_volume);
        volumeSeek.setOnSeekBarChangeListener(this);
        boostSeek = activity.findViewById(R.id.equalizer_seek_boost);
        boostSeek.setOnSeekBarChangeListener(this);

        rotateBar = activity.findViewById(R.id.equalizer_rotate);
        rotateBar.setOnRotateChangedListener(this);
        rotateBox = activity.findViewById(R.id.equalizer_rotate_box);
        rotateBox.setOnSelectChangedListener(this);

        reverseBar = activity.findViewById(R.id.equalizer_reverse);
        reverseBar.setOnRotateChangedListener(this);
        reverseBox = activity.findViewById(R.id.equalizer_reverse_box);
        reverseBox.setOnSelectChangedListener(this);

        balanceBar = activity.findViewById(R.id.equalizer_balance);
        balanceBar.setOnRotateChangedListener(this);
        balanceBox = activity.findViewById(R.id.equalizer_balance_box);
        balanceBox.setOnSelectChangedListener(this);

        sampleRateBar = activity.findViewById(R.id.equalizer_sample_rate);
        sampleRateBar.setOnRotateChangedListener(this);
        sampleRateBox = activity.findViewById(R.id.equalizer_sample_rate_box);
        sampleRateBox.setOnSelectChangedListener(this);
    }

    /**
     * Gives the view the same width and height. It relies on the view already having layout
     * params, and sets them back so the new size takes effect.
     */
    private void setViewSquare(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = width;
        view.setLayoutParams(params);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are written back, so the setProgress calls in refresh do not feed stored
        // values into the singletons again. For example, progress 30 with max 100 gives rate 0.3;
        // multiplying by 1.0f keeps this from becoming integer division.
        if (fromUser) {
            float rate = (progress * 1.0f) / seekBar.getMax();
            // Sliders are told apart by view id: the volume slider drives the player volume and
            // the boost slider drives the equalizer's own volume.
            if (R.id.equalizer_seek_volume == seekBar.getId()) {
                VolumeController.getInstance().setVolume(rate);
            } else if (R.id.equalizer_seek_boost == seekBar.getId()) {
                EqualizerDataHelper.getInstance().setVolume(rate, true);
            }
        }
    }

    @Override
    public void onVolumeUpdated() {
        // A volume change from elsewhere is not applied while the user is holding the slider, so
        // it does not fight the drag. For example, volume 0.5 with max 100 gives progress 50.
        if (!volumeSeek.isPressed()) {
            volumeSeek.setProgress((int) (VolumeController.getInstance().getVolume() * volumeSeek.getMax()), false);
        }
    }

    @Override
    public void onRotateBoxChanged(RotateStepBar bar, boolean isSelected) {
        // Scrolling is turned off while a knob reports itself selected and turned back on when it
        // is released.
        activity.setScrollEnabled(!isSelected);
    }

    @Override
    public void onRotateChanged(RotateStepBar bar, int progress) {
        // Unlike the sliders, there is no user check here, so each reported change is written. The
        // fraction goes to stereo width, loudness gain, balance or reverb level, depending on
        // which bar reported it.
        float value = (progress * 1.0f) / bar.getMax();
        if (bar == rotateBar) {
            EqualizerDataHelper.getInstance().setStereoWidth(value);
        } else if (bar == reverseBar) {
            EqualizerDataHelper.getInstance().setLoudnessGain(value);
        } else if (bar == balanceBar) {
            EqualizerDataHelper.getInstance().setBalance(value);
        } else if (bar == sampleRateBar) {
            EqualizerDataHelper.getInstance().setReverbLevel(value);
        }
    }

    /**
     * Does nothing unless the event asks for a full refresh. Stored fractions are scaled to each
     * control's max and truncated; for example, 0.256 with max 100 gives progress 25.
     */
    public void refresh(PlayerStateEvent event) {
        if (event.isFullRefresh()) {
            volumeSeek.setProgress((int) (VolumeController.getInstance().getVolume() * volumeSeek.getMax()), true);
            boostSeek.setProgress((int) (EqualizerDataHelper.getInstance().getVolume() * boostSeek.getMax()), true);
            rotateBar.setProgress((int) (EqualizerDataHelper.getInstance().getStereoWidth() * rotateBar.getMax()));
            reverseBar.setProgress(((int) (EqualizerDataHelper.getInstance().getLoudnessGain() * reverseBar.getMax())));
            balanceBar.setProgress(((int) (EqualizerDataHelper.getInstance().getBalance() * balanceBar.getMax())));
            sampleRateBar.setProgress((int) (EqualizerDataHelper.getInstance().getReverbLevel() * sampleRateBar.getMax()));

            // When effects are off, every box is shown unselected whatever its stored flag says.
            // The knob positions are still set above.
            if (EqualizerDataHelper.getInstance().isEffectsOn()) {

                rotateBox.setSelected(EqualizerDataHelper.getInstance().isStereoEnabled());
                reverseBox.setSelected(EqualizerDataHelper.getInstance().isLoudnessEnabled());
                balanceBox.setSelected(EqualizerDataHelper.getInstance().isBalanceEnabled());
                sampleRateBox.setSelected(EqualizerDataHelper.getInstance().isReverbEnabled());
            } else {

                rotateBox.setSelected(false);
                reverseBox.setSelected(false);
                balanceBox.setSelected(false);
                sampleRateBox.setSelected(false);
            }
        }
    }

    /**
     * Finds the knob that pairs with the box. Its stored enable flag is written only for user
     * toggles, so boxes set from code, as refresh does, leave the stored flags as they are. The
     * knob's enabled state follows the box in both cases.
     */
    @Override
    public void onSelectChanged(SelectBox box, boolean fromUser, boolean selected) {
        RotateStepBar bar;
        if (box == rotateBox) {
            bar = rotateBar;
            if (fromUser) {
                EqualizerDataHelper.getInstance().setStereoEnabled(selected);
            }
        } else if (box == reverseBox) {
            bar = reverseBar;
            if (fromUser) {
                EqualizerDataHelper.getInstance().setLoudnessEnabled(selected);
            }
        } else if (box == balanceBox) {
            bar = balanceBar;
            if (fromUser) {
                EqualizerDataHelper.getInstance().setBalanceEnabled(selected);
            }
        } else if (box == sampleRateBox) {
            bar = sampleRateBar;
            if (fromUser) {
                EqualizerDataHelper.getInstance().setReverbEnabled(selected);
            }
        } else {
            // An unknown box returns here, before the unassigned bar could be used.
            return;
        }
        bar.setEnabled(selected);
    }

    /**
     * Chooses the landscape or portrait dimension and makes all four knobs squares of that size.
     */
    public void updateBarHeight(boolean isLand) {
        int size = LayoutDirectionUtil.getDimenPixelSize(activity,
                isLand ? R.dimen.equalizer_bass_height_land_2 : R.dimen.equalizer_bass_height_2);
        setViewSquare(rotateBar, size);
        setViewSquare(reverseBar, size);
        setViewSquare(balanceBar, size);
        setViewSquare(sampleRateBar, size);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the scroll container from taking the drag while a slider is being moved;
        // onStopTrackingTouch turns scrolling back on.
        activity.setScrollEnabled(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.setScrollEnabled(true);
    }
}
