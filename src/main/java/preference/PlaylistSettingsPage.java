/*
 * Handles two playlist rows: where added tracks go and the track limit. The add-position row opens
 * a two-item list dialog whose index is stored directly and shown as the row's tip. The
 * track-limit row opens PlaylistLimitDialog, and its tip is refreshed whenever a TrackLimitEvent
 * comes through onResult.
 */
package preference;

import android.view.View;
import android.widget.AdapterView;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import app.util.ClickGuard;

import app.dialog.BaseDialog;
import app.dialog.ListDialogBuilder;

import app.dialog2.PlaylistLimitDialog;

import app.common.DialogBuilders;
import app.common.MusicPreferences;

import java.util.ArrayList;
import java.util.List;

import app.data.PlaylistLimitSettings;

public class PlaylistSettingsPage extends BasePreferencePage implements View.OnClickListener {

    private PreferenceItemView addPositionItem;
    private PreferenceItemView trackLimitItem;

    public PlaylistSettingsPage(BaseActivity activity) {
        super(activity);
        addPositionItem = activity.findViewById(R.id.preference_playlist_add_position);
        addPositionItem.setOnClickListener(this);
        // Fills the add-position tip at construction so the row shows the stored choice
        // immediately.
        updateAddPositionSummary();
        trackLimitItem = activity.findViewById(R.id.preference_playlist_track_limit);
        trackLimitItem.setOnClickListener(this);
        // Feeding a fresh TrackLimitEvent into onResult fills the limit summary through the same
        // path later results use; this must follow the assignment of trackLimitItem.
        onResult(new PlaylistLimitSettings.TrackLimitEvent());
    }

    private void updateAddPositionSummary() {
        // 0 shows the top label and 1 the end label; any other stored value leaves the tip
        // untouched.
        switch (MusicPreferences.getInstance().getPlaylistAddPosition()) {
            case 0:
                addPositionItem.setTips(R.string.add_music_position_top);
                break;
            case 1:
                addPositionItem.setTips(R.string.add_music_position_end);
                break;
        }
    }

    private void showAddPositionDialog() {
        List<String> items = new ArrayList<>(2);
        items.add(activity.getString(R.string.add_music_position_top));
        items.add(activity.getString(R.string.add_music_position_end));
        ListDialogBuilder.DialogView dialogView = DialogBuilders.createListDialog(activity);
        dialogView.items = items;
        // The checked index is the stored value itself, which works because the items are listed
        // top at 0 and end at 1.
        dialogView.checkedIndex = MusicPreferences.getInstance().getPlaylistAddPosition();
        dialogView.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long id) {
                BaseDialog.dismissAll();
                // The list position is stored unchanged, then the tip is redrawn from the stored
                // value.
                MusicPreferences.getInstance().setPlaylistAddPosition(itemPosition);
                updateAddPositionSummary();
            }
        };
        ListDialogBuilder.show(activity, dialogView);
    }

    @Override
    public void onResult(Object result) {
        super.onResult(result);
        if (result instanceof PlaylistLimitSettings.TrackLimitEvent) {
            trackLimitItem.setTips(PlaylistLimitSettings.getLimitSummary(activity));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_playlist_track_limit) {
            // Unlike the add-position row, this dialog opens without a ClickGuard check.
            PlaylistLimitDialog.create().show(activity.getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.preference_playlist_add_position) {
            if (ClickGuard.canClick()) {
                showAddPositionDialog();
            }
        }
    }

}
