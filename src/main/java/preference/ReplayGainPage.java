/*
 * Lets the user choose a ReplayGain mode and opens the preamp dialog. The mode is stored under
 * "replay_gain_mode" as the list position: 0 for none, 1 for track, 2 for album. It is then pushed
 * to the player through AudioController.updatePlayerSettings and shown as the row summary.
 */
package preference;

import android.view.View;
import android.widget.AdapterView;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import app.dialog.BaseDialog;
import app.dialog.ListDialogBuilder;

import app.dialog2.ReplayGainPreampDialog;

import app.common.DialogBuilders;
import app.common.MusicPreferences;

import java.util.ArrayList;
import java.util.List;

import app.musicutil.AudioController;

import app.player.AudioPlayer;

public class ReplayGainPage extends BasePreferencePage implements View.OnClickListener {

    private final PreferenceItemView replayGainModeItem;

    public ReplayGainPage(BaseActivity activity) {
        super(activity);

        replayGainModeItem = activity.findViewById(R.id.preference_replay_gain_mode);
        replayGainModeItem.setOnClickListener(this);

        activity.findViewById(R.id.preference_replay_gain_preamp).setOnClickListener(this);
        // The summary is filled at construction from the stored mode.
        updateReplayGainSummary();
    }

    /**
     * Returns whatever the player's setReplayGainMode returns, and the lambda below hands that
     * result to updatePlayerSettings.
     */
    private static boolean applyReplayGainMode(int mode, AudioPlayer player) {
        return player.setReplayGainMode(mode);
    }

    /**
     * The dialog closes first, then the mode is persisted, applied to the player and redrawn, so
     * the summary is read back from the value just stored.
     */
    private void onReplayGainModeSelected(AdapterView adapterView, View view, int itemPosition, long id) {
        BaseDialog.dismissAll();
        MusicPreferences.getInstance().putInt("replay_gain_mode", itemPosition);
        AudioController.getInstance().updatePlayerSettings(player -> applyReplayGainMode(itemPosition, player));
        updateReplayGainSummary();
    }

    private void updateReplayGainSummary() {
        int mode = MusicPreferences.getInstance().getInt("replay_gain_mode", 0);
        int resId;
        // Any value other than 1 or 2, including the default 0, is shown as none.
        if (mode == 1) {
            resId = R.string.replay_gain_track;
        } else if (mode == 2) {
            resId = R.string.replay_gain_album;
        } else {
            resId = R.string.replay_gain_none;
        }
        replayGainModeItem.setSummaryOn(activity.getString(resId));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_replay_gain_mode) {
            List<String> items = new ArrayList<>(2);
            items.add(activity.getString(R.string.replay_gain_none));
            items.add(activity.getString(R.string.replay_gain_track));
            items.add(activity.getString(R.string.replay_gain_album));
            ListDialogBuilder.DialogView dialogView = DialogBuilders.createListDialog(activity);
            dialogView.title = activity.getString(R.string.replay_gain_mode);
            dialogView.items = items;
            // The default 0 matches updateReplayGainSummary, so the dialog and the summary agree
            // when nothing is stored.
            dialogView.checkedIndex = MusicPreferences.getInstance().getInt("replay_gain_mode", 0);
            dialogView.checkIcon = R.drawable.vector_single_check_selector;
            // The method reference fits OnItemClickListener's signature, and the chosen position
            // becomes the mode.
            dialogView.itemClickListener = this::onReplayGainModeSelected;
            ListDialogBuilder.show(activity, dialogView);
        } else if (v.getId() == R.id.preference_replay_gain_preamp) {
            ReplayGainPreampDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        }
    }

}
