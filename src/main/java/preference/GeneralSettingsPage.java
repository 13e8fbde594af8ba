/*
 * The constructor finds the page's rows in the settings screen layout. It registers this page as
 * click listener for three rows and as change listener for the shake and Bluetooth rows.
 * updateSummaries rebuilds the row summaries from MusicPreferences at construction, on every
 * onRefresh, and after a ShakeLevelEvent arrives through onResult. Clicks open the shake level,
 * fade duration or simultaneous play dialog through the support fragment manager, and the shake
 * row turns ShakeManager's accelerometer listening on or off.
 */
package preference;

import android.Manifest;
import android.os.Build;
import android.view.View;

import androidx.core.app.ActivityCompat;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import app.common.MusicPreferences;
import app.dialog2.FadeDurationDialog;
import app.dialog2.ShakeLevelDialog;
import app.dialog2.SimultaneousTipDialog;

import m8.PermissionChecker;

import musicutil.ShakeManager;

/**
 * Playback page: shake to change song and its sensitivity, the fade between songs, playing along
 * with other apps, and playing when a Bluetooth device connects, which needs the Bluetooth
 * permissions (asked for under request code 11). The headset and resume rows only store their
 * values.
 */
public class GeneralSettingsPage extends BasePreferencePage implements View.OnClickListener, PreferenceItemView.OnPreferenceChangedListener {
    /**
     * Before Android 12 (API S) the array is empty, so hasPermissions returns true and no request
     * is ever made.
     */
    public static final String[] BLUETOOTH_PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? new String[]{Manifest.permission.BLUETOOTH_CONNECT} : new String[0];

    private final PreferenceItemView shakeLevelItem;
    private final PreferenceItemView fadeDurationItem;
    private final PreferenceItemView bluetoothItem;

    public GeneralSettingsPage(BaseActivity activity) {
        super(activity);
        ((PreferenceItemView) activity.findViewById(R.id.preference_shake_change_music)).setOnPreferenceChangedListener(this);
        shakeLevelItem = activity.findViewById(R.id.preference_shake_level);
        shakeLevelItem.setOnClickListener(this);
        fadeDurationItem = activity.findViewById(R.id.preference_fade_duration);
        fadeDurationItem.setOnClickListener(this);
        activity.findViewById(R.id.preference_simultaneous_play).setOnClickListener(this);
        bluetoothItem = activity.findViewById(R.id.preference_bluetooth_auto_start);
        bluetoothItem.setOnPreferenceChangedListener(this);
        updateSummaries();
    }

    /**
     * For example, a level of 0.5 gives round(4.5) = 5, shown as 6, while level 0 shows 1 and
     * level 1 shows 10.
     */
    private void updateSummaries() {
        // As the shake level dialog shows it: 1 to 10 along its bar of nine steps.
        shakeLevelItem.setTips(String.valueOf(Math.round(MusicPreferences.getInstance().getShakeLevel() * 9) + 1));
        // With gapless playback on (the default when unset), the summary reads off whatever
        // fade_duration holds.
        boolean gapless = MusicPreferences.getInstance().getBoolean("gapless_playback", true);
        // Integer division drops the remainder: the default 3000 ms gives 3, 2500 gives 2, and
        // anything under 1000 gives 0, which is also shown as off.
        int seconds = gapless ? 0 : MusicPreferences.getInstance().getInt("fade_duration", 3000) / 1000;
        fadeDurationItem.setTips(seconds == 0 ? activity.getString(R.string.fade_duration_off)
                : seconds + " " + activity.getString(R.string.seconds));
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView itemView, boolean selected) {
        if (itemView.getId() == R.id.preference_shake_change_music) {
            ShakeManager.getInstance().setEnabled(selected);
        } else if (itemView == bluetoothItem && selected
                && !PermissionChecker.hasPermissions(activity, BLUETOOTH_PERMISSIONS)) {
            // A request is made only when the row is switched on with a permission missing;
            // switching it off, or on with everything granted, does nothing here.
            ActivityCompat.requestPermissions(activity, BLUETOOTH_PERMISSIONS, 11);
        }
    }

    @Override
    public void onResult(Object result) {
        // Any other event is ignored, and the summaries stay as they are until the next onRefresh.
        if (result instanceof ShakeLevelDialog.ShakeLevelEvent) {
            updateSummaries();
        }
    }

    @Override
    public void onRefresh() {
        updateSummaries();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_shake_level) {
            ShakeLevelDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.preference_fade_duration) {
            FadeDurationDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.preference_simultaneous_play) {
            SimultaneousTipDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        }
    }
}
