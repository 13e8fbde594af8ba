/*
 * Connects the tempo and pitch sliders, the sound-changer box, the tempo preset controls and five
 * single-choice effect groups to EqualizerDataHelper. A user slider change stores a new tempo and
 * pitch pair, taking the other half from the current TempoEffect. Any slider change, including one
 * made from code, updates the text readouts. refresh pushes the stored selections into the
 * controls on a full refresh, and updates the tempo name and sliders when the tempo changes. The
 * sound-changer box shows or hides the tempo section. Preset clicks open dialogs or a popup.
 */
package app.empty;

import app.util.LogUtil;
import app.util.ViewUtils;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.equalizer.EqualizerDataHelper;
import app.equalizer.EqualizerPopup;
import app.equalizer.TempoEffectDialogs;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.entity.TempoEffect;
import com.prisario.music.view.EqualizerSingleGroup;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import app.event.PlayerStateEvent;

public class EqualizerTempoPanel implements EqualizerSingleGroup.OnSingleSelectListener,
        SelectBox.SelectChangedListener, SeekBar.SeekBarListener, View.OnClickListener {
    private EqualizerSingleGroup autoWahGroup;
    private EqualizerSingleGroup chorusGroup;
    private EqualizerSingleGroup compressGroup;
    private EqualizerSingleGroup distortionGroup;
    private EqualizerSingleGroup phaserGroup;
    /**
     * Popup shown anchored to the tempo name row when that row is clicked.
     */
    private EqualizerPopup tempoClickHandler;
    private SeekBar pitchSeek;
    private TextView pitchProgressText;
    private TextView tempoText;
    private TextView tempoProgressText;
    private SeekBar tempoSeek;
    private SelectBox soundChangerBox;
    private ActivityEqualizer activity;

    public EqualizerTempoPanel(ActivityEqualizer activity) {
        this.activity = activity;
        tempoClickHandler = new EqualizerPopup(activity);
        tempoProgressText = activity.findViewById(R.id.equalizer_tempo_progress_text);
        pitchProgressText = activity.findViewById(R.id.equalizer_pitch_progress_text);
        tempoText = activity.findViewById(R.id.equalizer_tempo_text);
        tempoSeek = activity.findViewById(R.id.equalizer_seek_tempo);
        tempoSeek.setOnSeekBarChangeListener(this);
        pitchSeek = activity.findViewById(R.id.equalizer_seek_pitch);
        pitchSeek.setOnSeekBarChangeListener(this);
        activity.findViewById(R.id.equalizer_tempo_text_parent).setOnClickListener(this);
        activity.findViewById(R.id.equalizer_tempo_edit).setOnClickListener(this);
        activity.findViewById(R.id.equalizer_tempo_save).setOnClickListener(this);

        compressGroup = activity.findViewById(R.id.equalizer_compress_group);
        compressGroup.setOnSingleSelectListener(this);
        autoWahGroup = activity.findViewById(R.id.equalizer_auto_wah_group);
        autoWahGroup.setOnSingleSelectListener(this);
        distortionGroup = activity.findViewById(R.id.equalizer_distortion_group);
        distortionGroup.setOnSingleSelectListener(this);
        phaserGroup = activity.findViewById(R.id.equalizer_phaser_group);
        phaserGroup.setOnSingleSelectListener(this);
        chorusGroup = activity.findViewById(R.id.equalizer_chorus_group);
        chorusGroup.setOnSingleSelectListener(this);

        soundChangerBox = activity.findViewById(R.id.equalizer_sound_changer_box);
        soundChangerBox.setOnSelectChangedListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Slider position as a fraction of its max. The readouts below use it for both user and
        // programmatic changes, so refresh also keeps the text current.
        float rate = progress * 1.0f / seekBar.getMax();
        if (seekBar == pitchSeek) {
            if (fromUser) {
                TempoEffect tempoEffect = EqualizerDataHelper.getInstance().getTempoEffect();
                // Keeps the current tempo and replaces only the pitch.
                EqualizerDataHelper.getInstance().setTempo(activity, tempoEffect.getTempo(), rate);
            }
            // shown as a value from -12 to 12
            pitchProgressText.setText(String.valueOf((int) (rate * 24 - 12)));
        } else if (seekBar == tempoSeek) {
            if (fromUser) {
                TempoEffect tempoEffect = EqualizerDataHelper.getInstance().getTempoEffect();
                // Keeps the current pitch and replaces only the tempo.
                EqualizerDataHelper.getInstance().setTempo(activity, rate, tempoEffect.getPitch());
            }
            // Uses a two-part scale, so the middle of the slider reads 1.0x. The lower half maps
            // linearly onto 0.1x–1.0x and the upper half is doubled onto 1.0x–2.0x. For example, 0
            // gives 0.1x, 0.75 gives 1.5x and 1.0 gives 2.0x. Only the shown text is reshaped; the
            // stored value is the raw fraction.
            if (rate <= 0.5f) { // 0.1x-1.0x
                rate = rate / 0.5f;
                rate = rate * 0.9f + 0.1f;
            } else {  // 1.0x-2.0x
                rate = rate * 2f;
            }
            // Rounds to one decimal place: 1.5 becomes 15, and the text then reads "1.5x".
            int currentRate = Math.round(rate * 10);
            tempoProgressText.setText((currentRate / 10f) + "x");
        }
    }

    @Override
    public void onSingleSelect(ViewGroup viewGroup, View view, int position) {
        if (LogUtil.DEBUG) {
            Log.i("FragmentLimit", "onSingleSelected:" + position);
        }
        // The selected position is stored as that effect's index. A group not listed here is
        // ignored.
        if (viewGroup == compressGroup) {
            EqualizerDataHelper.getInstance().setCompressorIndex(position);
        } else if (viewGroup == autoWahGroup) {
            EqualizerDataHelper.getInstance().setAutoWahIndex(position);
        } else if (viewGroup == distortionGroup) {
            EqualizerDataHelper.getInstance().setDistortionIndex(position);
        } else if (viewGroup == phaserGroup) {
            EqualizerDataHelper.getInstance().setPhaserIndex(position);
        } else if (viewGroup == chorusGroup) {
            EqualizerDataHelper.getInstance().setChorusIndex(position);
        }
    }

    /**
     * On a full refresh with effects off, the box is shown unselected and -1 is passed to every
     * group, whatever is stored.
     */
    public void refresh(PlayerStateEvent event) {
        if (event.isFullRefresh()) {
            if (EqualizerDataHelper.getInstance().isEffectsOn()) {
                soundChangerBox.setSelected(EqualizerDataHelper.getInstance().isTempoEnabled());
                compressGroup.setSelectIndex(EqualizerDataHelper.getInstance().getCompressorIndex());
                autoWahGroup.setSelectIndex(EqualizerDataHelper.getInstance().getAutoWahIndex());
                distortionGroup.setSelectIndex(EqualizerDataHelper.getInstance().getDistortionIndex());
                phaserGroup.setSelectIndex(EqualizerDataHelper.getInstance().getPhaserIndex());
                chorusGroup.setSelectIndex(EqualizerDataHelper.getInstance().getChorusIndex());
            } else {
                soundChangerBox.setSelected(false);
                compressGroup.setSelectIndex(-1);
                autoWahGroup.setSelectIndex(-1);
                distortionGroup.setSelectIndex(-1);
                phaserGroup.setSelectIndex(-1);
                chorusGroup.setSelectIndex(-1);
            }
        }
        // The tempo name is updated on a full refresh and whenever the tempo changes.
        if (event.isFullRefresh() || event.isTempoChanged()) {
            TempoEffect tempoEffect = EqualizerDataHelper.getInstance().getTempoEffect();
            tempoText.setText(tempoEffect.getName());
            // If only the tempo changed and the current effect's id is 1, the sliders are left
            // where they are; otherwise both are scaled from the stored fractions and truncated.
            if (!event.isFullRefresh() && event.isTempoChanged() && tempoEffect.getId() == 1) {
                return;
            }
            tempoSeek.setProgress((int) (tempoEffect.getTempo() * tempoSeek.getMax()), true);
            pitchSeek.setProgress((int) (tempoEffect.getPitch() * pitchSeek.getMax()), true);
        }
    }

    @Override
    public void onSelectChanged(SelectBox selectBox, boolean fromUser, boolean b) {
        if (selectBox == soundChangerBox) {
            // Shows or hides the tempo section's views according to the new state, passing a
            // predicate that matches only this select box. This runs for changes made from code
            // too, but only a user toggle stores the enabled flag.
            ViewUtils.setVisibleRecursive(activity.findViewById(R.id.equalizer_tempo_parent), b, new ViewUtils.ViewPredicate<View>() {
                @Override
                public boolean test(View view) {
                    return view == selectBox;
                }
            });
            if (fromUser) {
                EqualizerDataHelper.getInstance().setTempoEnabled(b);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Save opens the new-tempo dialog, edit opens the tempo list, and the name row opens the
        // popup anchored to the clicked view.
        if (v.getId() == R.id.equalizer_tempo_save) {
            TempoEffectDialogs.showNewTempoDialog(activity);
        } else if (v.getId() == R.id.equalizer_tempo_edit) {
            TempoEffectDialogs.showTempoList(activity);
        } else if (v.getId() == R.id.equalizer_tempo_text_parent) {
            tempoClickHandler.show(v);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the scroll container from taking a slider drag until the touch ends.
        activity.setScrollEnabled(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.setScrollEnabled(true);
    }
}
