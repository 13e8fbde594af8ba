/*
 * Builds the header of the effect-group screen: a group name, an on/off box for effects, a volume
 * slider and a boost toggle, plus a button that opens the equalizer screen. The constructor
 * inflates the layout using the host RecyclerView's layout params and registers this object as
 * listener for the box, slider, boost toggle and add button. It also reads the starting volume and
 * boost state. After that, the owner pushes outside changes in through syncVolume, syncBoost and
 * onEffectChanged. User actions flow out to VolumeController and EqualizerDataHelper.
 */
package app.empty;

import app.util.ClickGuard;
import app.util.StatusBarUtils;
import app.equalizer.EqualizerDataHelper;
import app.musicutil.VolumeController;
import app.event.PlayerStateEvent;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.entity.EffectGroup;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import app.constant.ThemeManager;

public class EffectGroupHeader implements SelectBox.SelectChangedListener, SeekBar.SeekBarListener, View.OnClickListener {
    private View headerView;
    private TextView nameText;
    private SelectBox selectBox;
    private SeekBar volumeSeek;
    private RecyclerView recyclerView;
    private TextView boostView;
    private ActivityEffectGroup activity;

    public View getHeaderView() {
        return headerView;
    }

    public EffectGroupHeader(ActivityEffectGroup activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;

        // Inflated against recyclerView with attachToRoot false, so layout params are resolved for
        // that parent while the caller decides where to add the view.
        headerView = activity.getLayoutInflater().inflate(R.layout.activity_effect_group_header, recyclerView, false);
        StatusBarUtils.applyStatusBarHeight(headerView.findViewById(R.id.status_bar_space));
        nameText = headerView.findViewById(R.id.effect_group_name);
        selectBox = headerView.findViewById(R.id.effect_group_select);
        selectBox.setOnSelectChangedListener(this);
        volumeSeek = headerView.findViewById(R.id.effect_group_volume_seek);
        volumeSeek.setMax(VolumeController.getInstance().getMaxVolume());
        // Volume is scaled by the slider max and truncated. For example, 0.5 with a max of 15
        // gives progress 7.
        volumeSeek.setProgress((int) (VolumeController.getInstance().getVolume() * volumeSeek.getMax()));
        volumeSeek.setOnSeekBarChangeListener(this);
        boostView = headerView.findViewById(R.id.effect_group_boost);
        boostView.setOnClickListener(this);
        syncBoost();
        ((TextView) headerView.findViewById(R.id.effect_group_tip_1)).append(" : ");
        ((TextView) headerView.findViewById(R.id.effect_group_tip_2)).append(" : ");
        headerView.findViewById(R.id.add_custom).setOnClickListener(this);
        ThemeManager.getInstance().applyTheme(headerView, activity);
    }

    public void syncVolume() {
        // Skipped while the user holds the slider, so an outside volume update does not move the
        // thumb under their finger.
        if (volumeSeek.isPressed()) {
            return;
        }
        volumeSeek.setProgress((int) (VolumeController.getInstance().getVolume() * volumeSeek.getMax()));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Hands touch handling back to the list once the drag ends.
        recyclerView.requestDisallowInterceptTouchEvent(false);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While the thumb is dragged, the list is told not to intercept touches, so a drag on the
        // slider is not taken over by the list.
        recyclerView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes flagged fromUser write the volume back. For example, progress 6 with a max
        // of 12 sets 0.5.
        if (fromUser) {
            VolumeController.getInstance().setVolume((float) progress / seekBar.getMax());
        }
    }

    public void syncBoost() {
        boostView.setSelected(EqualizerDataHelper.getInstance().isVolumeBoosted());
    }

    @Override
    public void onSelectChanged(SelectBox view, boolean userClick, boolean isSelected) {
        if (view == selectBox) {
            // Only changes reported as user clicks reach EqualizerDataHelper.
            if (userClick) {
                EqualizerDataHelper.getInstance().selectActiveGroup(isSelected, true);
            }
        }
    }

    public void onEffectChanged(PlayerStateEvent event) {
        if (event.isGroupChanged()) {
            EffectGroup group = EqualizerDataHelper.getInstance().getCurrentGroup();
            // A nonzero category is passed to setText as a string resource id. A category of zero
            // falls back to the group's own name.
            if (group.getCategory() != 0) {
                nameText.setText(group.getCategory());
            } else {
                nameText.setText(group.getName());
            }
        }
        if (event.isEnableChanged()) {
            // The box and the name both mirror the global effects switch, so the name's selected
            // styling follows on and off.
            selectBox.setSelected(EqualizerDataHelper.getInstance().isEffectsOn());
            nameText.setSelected(EqualizerDataHelper.getInstance().isEffectsOn());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_custom) {
            if (ClickGuard.canClick()) {
                ActivityEqualizer.start(activity, null, false);
            }
        } else if (id == R.id.effect_group_boost) {
            // The view is flipped first, and the stored boost state is then read back from it, so
            // the two cannot disagree.
            boostView.setSelected(!boostView.isSelected());
            EqualizerDataHelper.getInstance().setVolumeBoost(boostView.isSelected());
        }
    }
}
