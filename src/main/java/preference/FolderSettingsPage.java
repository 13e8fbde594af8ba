/*
 * Forwards changes on two toggles, show hidden folders and show directory, as events dispatched
 * through AudioController.
 */
package preference;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import app.musicutil.AudioController;

import event.DirectoryEvent;
import app.event.HiddenFoldersEvent;

public class FolderSettingsPage extends BasePreferencePage implements PreferenceItemView.OnPreferenceChangedListener {

    public FolderSettingsPage(BaseActivity activity) {
        super(activity);

        ((PreferenceItemView) activity.findViewById(R.id.preference_show_hidden_folders)).setOnPreferenceChangedListener(this);
        ((PreferenceItemView) activity.findViewById(R.id.preference_show_directory)).setOnPreferenceChangedListener(this);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView itemView, boolean newState) {
        // Each event carries newState, the value the toggle has just taken, so listeners get the
        // new setting with the event.
        if (itemView.getId() == R.id.preference_show_hidden_folders) {
            AudioController.getInstance().dispatchEvent(new HiddenFoldersEvent(newState));
        } else if (itemView.getId() == R.id.preference_show_directory) {
            AudioController.getInstance().dispatchEvent(new DirectoryEvent(newState));
        }
    }

}
