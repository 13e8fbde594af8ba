/*
 * Controls the notification settings: a row that leads to the notification permission, an
 * old-style notification toggle used only on Tiramisu and later, and a colour-notification toggle
 * whose enabled state depends on the old-style choice. onRefresh rechecks the permission each time
 * the page refreshes and enables the notification row to match. Style changes, and a newly gained
 * permission, are sent to MusicPlayService as action strings so it rebuilds its notification.
 */
package preference;

import android.content.DialogInterface;
import android.view.View;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.view.PreferenceItemView;

import app.util.VersionUtils;
import app.util.ViewUtils;

import app.common.DialogBuilders;
import app.common.MusicPreferences;

import app.dialog.BaseDialog;
import app.dialog.CustomDialog;

import app.permission.PermissionManager;
import app.permission.PermissionState;

public class NotificationSettingsPage extends BasePreferencePage implements PreferenceItemView.OnPreferenceChangedListener, View.OnClickListener {

    private final PermissionManager notificationManager;
    private final PreferenceItemView useNotificationItem;
    private final View useNotificationDivider;
    private final PreferenceItemView useOldNotificationItem;
    private final View oldNotificationDivider;
    private final PreferenceItemView colorNotificationItem;

    public NotificationSettingsPage(BaseActivity activity) {
        super(activity);
        notificationManager = PermissionManager.getInstance();
        useNotificationItem = activity.findViewById(R.id.preference_use_notification);
        useNotificationItem.setOnClickListener(this);
        useNotificationDivider = activity.findViewById(R.id.preference_use_notification_divider);
        useOldNotificationItem = activity.findViewById(R.id.preference_use_old_notification);
        oldNotificationDivider = activity.findViewById(R.id.preference_use_old_notification_divider);
        colorNotificationItem = activity.findViewById(R.id.preference_use_color_notification);
        colorNotificationItem.setOnPreferenceChangedListener(this);
        // Below that version the old-style row and its divider are hidden and never get a click
        // listener.
        if (VersionUtils.isAtLeastTiramisu()) {
            useOldNotificationItem.setOnClickListener(this);
        } else {
            useOldNotificationItem.setVisibility(View.GONE);
            oldNotificationDivider.setVisibility(View.GONE);
        }
        // The colour row's initial enabled state follows the old-style row's current selection.
        updateColorNotificationState(useOldNotificationItem.isSelected());
    }

    private void refreshNotificationState() {
        // The enabled state before the check is kept so that a change can be detected. Only a
        // change from disabled to enabled, while the service is running, sends
        // ACTION_UPDATE_NOTIFICATION, so repeated refreshes with the same permission send nothing.
        boolean wasEnabled = ViewUtils.isViewEnabled(useNotificationItem);
        // The row is enabled only when checkPermission(activity, 32) reports status 0.
        boolean newEnabled = notificationManager.checkPermission(activity, 32).getStatus() == 0;
        ViewUtils.setViewEnabled(useNotificationItem, newEnabled);
        ViewUtils.setViewEnabled(useNotificationDivider, newEnabled);
        if (!wasEnabled && newEnabled && MusicPlayService.isRunning()) {
            MusicPlayService.sendAction(activity, "ACTION_UPDATE_NOTIFICATION");
        }
    }

    private void updateColorNotificationState(boolean oldStyleSelected) {
        // Before Tiramisu the colour row is always enabled. On Tiramisu and later it is enabled
        // only while old style is selected, so turning old style off disables it.
        ViewUtils.setViewEnabled(colorNotificationItem, !VersionUtils.isAtLeastTiramisu() || oldStyleSelected);
    }

    private void showNotificationPermissionDialog(PermissionState state) {
        CustomDialog.CustomDialogParams builder = DialogBuilders.createDialog(activity);
        builder.title = activity.getString(R.string.float_window_permission_title);
        builder.message = activity.getString(R.string.notification_permission_tip, state.getPermissionName());
        builder.positiveText = activity.getString(R.string.permission_open);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notificationManager.openSettings(activity, state);
                // This clears the same lock-permission flag that LockScreenPage's dialog clears.
                MusicPreferences.getInstance().setLockPermission(false);
                BaseDialog.dismissAll();
            }
        };
        CustomDialog.showDialog(activity, builder);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView itemView, boolean newState) {
        if (itemView.getId() == R.id.preference_use_color_notification) {
            MusicPlayService.sendAction(activity, "ACTION_NOTIFICATION_STYLE");
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        refreshNotificationState();
    }

    @Override
    public void onClick(View v) {
        if (v == useNotificationItem) {
            // A tap on the notification row always opens the permission dialog for type 32,
            // whatever the current state.
            showNotificationPermissionDialog(PermissionState.ofType(32));
        } else if (v == useOldNotificationItem) {
            boolean newState = !useOldNotificationItem.isSelected();
            // Turning old style on, on Tiramisu or later, while the notification row is checked,
            // shows the permission dialog and leaves the selection unchanged. Every other case
            // flips the selection, updates the colour row and tells the service to restyle.
            if (VersionUtils.isAtLeastTiramisu() && ViewUtils.isViewChecked(useNotificationItem) && newState) {
                showNotificationPermissionDialog(PermissionState.ofType(32));
            } else {
                useOldNotificationItem.setSelected(newState);
                updateColorNotificationState(newState);
                MusicPlayService.sendAction(activity, "ACTION_NOTIFICATION_STYLE");
            }
        }
    }

}
