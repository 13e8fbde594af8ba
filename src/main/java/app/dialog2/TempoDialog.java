package app.dialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.BaseDialog;
import app.equalizer.EqualizerDataHelper;
import app.equalizer.core.EffectDefaults;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.entity.TempoEffect;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

/**
 * Tempo and pitch from the play screen: the same settings as the equalizer screen's tempo part,
 * switched on and off with the box. Tempo and pitch are fractions 0..1 of their bars; 0.5 is 1.0x
 * and no pitch change, which reset brings back.
 */
public class TempoDialog extends BaseDialog implements SeekBar.SeekBarListener, SelectBox.SelectChangedListener, View.OnClickListener {
    private SelectBox enableBox;
    private SeekBar tempoSeek;
    private SeekBar pitchSeek;
    private TextView tempoText;
    private TextView pitchText;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tempo, container, false);
        enableBox = view.findViewById(R.id.tempo_enable_box);
        tempoSeek = view.findViewById(R.id.tempo_seek);
        pitchSeek = view.findViewById(R.id.pitch_seek);
        tempoText = view.findViewById(R.id.tempo_text);
        pitchText = view.findViewById(R.id.pitch_text);
        EqualizerDataHelper helper = EqualizerDataHelper.getInstance();
        enableBox.setSelected(helper.isEffectsOn() && helper.isTempoEnabled());
        enableBox.setOnSelectChangedListener(this);
        tempoSeek.setOnSeekBarChangeListener(this);
        pitchSeek.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.tempo_reset).setOnClickListener(this);
        showTempo(helper.getTempoEffect());
        return view;
    }

    private void showTempo(TempoEffect tempo) {
        tempoSeek.setProgress((int) (tempo.getTempo() * tempoSeek.getMax()));
        pitchSeek.setProgress((int) (tempo.getPitch() * pitchSeek.getMax()));
        updateTexts();
    }

    /**
     * The same labels as the equalizer screen: 0.1x to 1.0x on the left half, up to 2.0x on the
     * right; the pitch in semitones from -12 to 12.
     */
    private void updateTexts() {
        float tempo = tempoSeek.getProgress() * 1.0f / tempoSeek.getMax();
        tempo = tempo <= 0.5f ? tempo / 0.5f * 0.9f + 0.1f : tempo * 2f;
        tempoText.setText((Math.round(tempo * 10) / 10f) + "x");
        float pitch = pitchSeek.getProgress() * 1.0f / pitchSeek.getMax();
        pitchText.setText(String.valueOf((int) (pitch * 24 - 12)));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updateTexts();
        if (fromUser) {
            EqualizerDataHelper helper = EqualizerDataHelper.getInstance();
            if (!enableBox.isSelected()) {
                // Moving a bar switches tempo on, as on the equalizer screen's dials.
                enableBox.setSelected(true);
                helper.setTempoEnabled(true);
            }
            helper.setTempo(activity, tempoSeek.getProgress() * 1.0f / tempoSeek.getMax(),
                    pitchSeek.getProgress() * 1.0f / pitchSeek.getMax());
            EffectDefaults.notifyListeners();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        setTouchingContent(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setTouchingContent(false);
    }

    @Override
    public void onSelectChanged(SelectBox selectBox, boolean fromUser, boolean selected) {
        if (fromUser) {
            EqualizerDataHelper.getInstance().setTempoEnabled(selected);
            EffectDefaults.notifyListeners();
        }
    }

    @Override
    public void onClick(View v) {
        TempoEffect tempo = EffectDefaults.getTempo(activity, 1);
        EqualizerDataHelper.getInstance().setTempo(activity, tempo.getTempo(), tempo.getPitch());
        showTempo(tempo);
        EffectDefaults.notifyListeners();
    }
}
