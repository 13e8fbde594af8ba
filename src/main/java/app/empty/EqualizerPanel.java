/*
 * Binds an equalizer screen's controls to EqualizerDataHelper: ten band sliders, an on/off box, a
 * tappable effect text area and a reverb choice group. User input flows out through the listener
 * callbacks as band gains, a reverb index and the enabled flag. onEffectChanged pulls the current
 * effect back into the views. Slider progress maps linearly to gains from -15 to +15, and each
 * slider's position in bandSeekBars is its band index. A TempoSwipeDetector is attached to the box
 * and watches the sliders and the text area.
 */
package app.empty;

import app.util.LayoutDirectionUtil;
import app.util.ScreenUtils;
import app.util.ViewUtils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import audio.effect.music.equalizer.musicplayer.R;

import app.equalizer.EqualizerDataHelper;
import app.equalizer.EqualizerDialogs;
import app.equalizer.EqualizerEntryView;
import app.event.PlayerStateEvent;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.entity.EqualizerEffect;
import com.prisario.music.view.EqualizerSingleGroup;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import java.util.ArrayList;
import java.util.List;

public class EqualizerPanel implements SelectBox.SelectChangedListener, SeekBar.SeekBarListener, View.OnClickListener, EqualizerSingleGroup.OnSingleSelectListener {

    private ViewGroup textParent;
    private EqualizerEntryView textGroupHelper;
    private final TempoSwipeDetector effectHelper;
    /**
     * A slider's index in this list is the band index used by setBandGain and getBandGain, so the
     * order built in the constructor matters.
     */
    private final List<SeekBar> bandSeekBars = new ArrayList<>(10);
    private ViewGroup seekGroup;
    private SelectBox presetBox;
    private EqualizerSingleGroup reverbGroup;
    private ActivityEqualizer activity;

    public EqualizerPanel(ActivityEqualizer activity) {
        this.activity = activity;

        textParent = activity.findViewById(R.id.equalizer_text_parent);
        textParent.setOnClickListener(this);
        textGroupHelper = new EqualizerEntryView(this.activity, textParent);

        seekGroup = activity.findViewById(R.id.equalizer_seek_group);
        bandSeekBars.clear();
        for (int i = 0; i < 10; i++) {
            // Band items sit at even child positions, and the children between them are skipped.
            // Bar i is child 2i, so the tenth bar is child 18.
            View seekItemGroup = seekGroup.getChildAt(i * 2);
            SeekBar seekBar = seekItemGroup.findViewById(R.id.equalizer_item_seek);
            seekBar.setRange(-15, 15);
            seekBar.setOnSeekBarChangeListener(this);
            bandSeekBars.add(seekBar);
            ((TextView) seekItemGroup.findViewById(R.id.equalizer_item_text)).setText(EqualizerDataHelper.getInstance().getBandLabel(i));
        }
        presetBox = activity.findViewById(R.id.equalizer_box);
        presetBox.setOnSelectChangedListener(this);

        effectHelper = new TempoSwipeDetector(this.activity);
        effectHelper.setSelectBox(presetBox);
        // A tap on the band bars or the text area offers to turn the equalizer on.
        effectHelper.addTargetViews(seekGroup, textParent);

        reverbGroup = activity.findViewById(R.id.equalizer_reverb_group);
        reverbGroup.setOnSingleSelectListener(this);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Restores page scrolling once the drag ends.
        activity.setScrollEnabled(true);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Page scrolling is turned off while a band slider is dragged, so the drag moves only the
        // slider.
        activity.setScrollEnabled(false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            int index = bandSeekBars.indexOf(seekBar);
            if (index >= 0) {
                // Converts progress to a gain as progress * 30 / max - 15. With a max of 30,
                // progress 20 gives 5 and progress 0 gives -15.
                EqualizerDataHelper.getInstance().setBandGain(activity, index, progress * 30.0F / seekBar.getMax() - 15.0F);
            }
        }
    }

    @Override
    public void onSelectChanged(SelectBox view, boolean userClick, boolean isSelected) {
        if (view == presetBox) {
            // The text area and sliders are hidden whenever the box is off, for both user and
            // programmatic changes. Only user clicks write the enabled flag.
            ViewUtils.setVisible(textParent, isSelected);
            ViewUtils.setVisible(seekGroup, isSelected);
            if (userClick) {
                EqualizerDataHelper.getInstance().setEqualizerEnabled(isSelected);

            }
        }
    }


    public void setSeekGroupExpanded(boolean expanded) {
        ViewGroup.LayoutParams params = seekGroup.getLayoutParams();
        if (params != null) {
            // Expanded uses the full screen height minus the status bar. Otherwise it uses the
            // fixed dimension equalizer_seek_height.
            params.height = expanded ? (ScreenUtils.getScreenHeight(activity) - ScreenUtils.getStatusBarHeight(activity)) :
                    LayoutDirectionUtil.getDimenPixelSize(activity, R.dimen.equalizer_seek_height);
            seekGroup.setLayoutParams(params);
        }
    }

    @Override
    public void onSingleSelect(ViewGroup parent, View child, int index) {
        if (reverbGroup == parent) {
            EqualizerDataHelper.getInstance().setReverbIndex(index);
        }
    }

    public void onEffectChanged(PlayerStateEvent event) {
        if (event.isPresetChanged()) {
            // With effects off, the box is forced unchecked and the reverb group gets index -1
            // instead of the stored reverb index.
            if (EqualizerDataHelper.getInstance().isEffectsOn()) {
                presetBox.setSelected(EqualizerDataHelper.getInstance().isEqualizerEnabled());
                reverbGroup.setSelectIndex(EqualizerDataHelper.getInstance().getReverbIndex());
            } else {
                presetBox.setSelected(false);
                reverbGroup.setSelectIndex(-1);
            }
        }

        if (event.isPresetChanged() || event.isBandChanged()) {
            EqualizerEffect effect = EqualizerDataHelper.getInstance().getEqualizerEffect();
            textGroupHelper.showEffect(effect);
            // 仅频段改变且预设ID为1时不更新SeekBar
            if (event.isPresetChanged() || !event.isBandChanged() || effect.getPresetId() != 1) {
                for (int i = 0; i < bandSeekBars.size(); i++) {
                    // The inverse of onProgressChanged. A gain of 5 with a max of 30 gives (20 /
                    // 30) * 30 = 20, and the cast drops any fraction.
                    int p = (int) ((effect.getBandGain(i) + 15.0F) / 30.0F * bandSeekBars.get(i).getMax());
                    bandSeekBars.get(i).setProgress(p, true);
                }
            }
        }
    }

    public TempoSwipeDetector getEffectHelper() {
        return effectHelper;
    }

    @Override
    public void onClick(View v) {
        if (v == textParent) {
            EqualizerDialogs.showEffectChooser(activity);
        }
    }
}
