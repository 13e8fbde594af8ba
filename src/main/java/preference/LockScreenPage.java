/*
 * Manages the lock-screen settings: the on/off toggle, the clock format and the background source.
 * Clicks on the rows go to onClick. The format and background rows open a single-choice list
 * dialog, save the chosen index in MusicPreferences and redraw the row through their
 * update…Summary method. The toggle may first check a permission, then stores the new state and
 * notifies LockScreenNotifier. onShow requests overlay permission with code 25 and switches the
 * lock screen on if it is granted, and onResult reloads the toggle when a LockScreenEvent arrives.
 */
package preference;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import java.util.ArrayList;
import java.util.List;

import app.util.ClickGuard;
import app.util.VersionUtils;
import app.util.GravityUtils;

import app.common.DialogBuilders;
import app.common.MusicPreferences;

import app.dialog.BaseDialog;
import app.dialog.CustomDialog;
import app.dialog.ListDialogBuilder;

import musicutil.LockScreenNotifier;

import app.permission.OverlayPermissionUtils;
import app.permission.PermissionCallback;
import app.permission.PermissionManager;
import app.permission.PermissionState;

import event.LockScreenEvent;

public class LockScreenPage extends BasePreferencePage implements View.OnClickListener {

    /**
     * Shared by the toggle's permission check and by the settings dialog, which opens settings for
     * the state that check returned.
     */
    private final PermissionManager lockScreenManager = PermissionManager.getInstance();
    private PreferenceItemView lockScreenItem;
    private PreferenceItemView lockTimeFormatItem;
    private PreferenceItemView lockBackgroundItem;

    public LockScreenPage(BaseActivity activity) {
        super(activity);

        lockScreenItem = activity.findViewById(R.id.preference_lock_screen);
        // Defaults to on, except on high versions.
        lockScreenItem.setDefaultValue(!VersionUtils.isAtLeastQ());
        lockScreenItem.setOnClickListener(this);

        lockTimeFormatItem = activity.findViewById(R.id.preference_lock_time_format);
        lockTimeFormatItem.setOnClickListener(this);
        // Both summaries are filled at construction so the rows show the stored values before any
        // click.
        updateTimeFormatSummary();

        lockBackgroundItem = activity.findViewById(R.id.preference_lock_background);
        lockBackgroundItem.setOnClickListener(this);
        updateLockBackgroundSummary();
    }

    private void updateLockBackgroundSummary() {
        // A stored 0 shows the theme label; every other value shows the artwork label, including
        // the default 1 used when nothing is stored. This matches the dialog order, theme at 0 and
        // artwork at 1.
        lockBackgroundItem.setSummaryOn(activity.getString(MusicPreferences.getInstance().getInt("lock_background", 1) == 0 ? R.string.lock_screen_theme : R.string.lock_screen_artwork));
    }

    private void updateTimeFormatSummary() {
        int value = MusicPreferences.getInstance().getLockTimeFormat();
        String[] items = activity.getResources().getStringArray(R.array.time_format_array);
        // The stored format is used directly as an array index, so it must lie within the length
        // of time_format_array.
        lockTimeFormatItem.setSummaryOn(items[value]);
    }

    private void showLockScreenPermissionDialog(PermissionState state) {
        CustomDialog.CustomDialogParams builder = DialogBuilders.createDialog(activity);
        builder.title = activity.getString(R.string.permission_title);
        builder.message = activity.getString(R.string.permission_lock_screen, state.getPermissionName());
        builder.positiveText = activity.getString(R.string.permission_open);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After opening settings, the lock-permission flag is cleared, and onClick only
                // offers this dialog while that flag is set, so it is offered at most once until
                // the flag is set again.
                lockScreenManager.openSettings(activity, state);
                MusicPreferences.getInstance().setLockPermission(false);
                BaseDialog.dismissAll();
            }
        };
        CustomDialog.showDialog(activity, builder);
    }

    @Override
    public void onResult(Object result) {
        super.onResult(result);
        if (result instanceof LockScreenEvent) {
            // A LockScreenEvent result reloads the toggle with loadValue(true), so the row picks
            // up a change made elsewhere.
            lockScreenItem.loadValue(true);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // The callback stores the setting and notifies only on a grant; a refusal leaves the
        // stored preference as it was.
        OverlayPermissionUtils.requestPermission(activity, 25, new PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    MusicPreferences.getInstance().setLockScreen(true);
                    LockScreenNotifier.getInstance().notifyChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_lock_time_format) {
            // When ClickGuard.canClick refuses the tap, no dialog opens.
            if (!ClickGuard.canClick()) {
                return;
            }
            List<String> items = new ArrayList<>(2);
            items.add(activity.getString(R.string.time_format_auto));
            items.add(activity.getString(R.string.time_format_12));
            items.add(activity.getString(R.string.time_format_24));
            ListDialogBuilder.DialogView dialogView = DialogBuilders.createListDialog(activity);
            dialogView.items = items;
            // The stored format index is shifted by one against the dialog order
            int format = MusicPreferences.getInstance().getLockTimeFormat();
            // Worked example: stored 0 gives checked index 1 and stored 2 gives 0. The listener
            // below applies (p + 2) % 3, so position 1 stores 0 again and the two mappings undo
            // each other.
            dialogView.checkedIndex = (format + 1) % 3;
            dialogView.itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long id) {
                    BaseDialog.dismissAll();
                    // Positions map as 0→2, 1→0 and 2→1 before being stored.
                    int value = (itemPosition + 2) % 3;
                    MusicPreferences.getInstance().setLockTimeFormat(value);
                    updateTimeFormatSummary();
                }
            };
            ListDialogBuilder.show(activity, dialogView);
        } else if (v.getId() == R.id.preference_lock_screen) {
            // The permission check below runs only when turning the lock screen on; turning it off
            // stores the new state straight away.
            boolean newState = !MusicPreferences.getInstance().isLockScreen();
            if (newState) {
                PermissionState state = lockScreenManager.checkPermission(activity, 4);
                // The check acts only for a nonzero status that also has a permission name. Status
                // 1 with flag bit 2 shows the overlay tip and returns without saving anything.
                // Other cases may show the permission dialog and still fall through to save the
                // new state.
                if (state.getStatus() != 0 && state.getPermissionName() != null) {
                    if (state.getStatus() == 1 && GravityUtils.hasFlag(state.getFlags(), 2)) {
                        OverlayPermissionUtils.showPermissionTip(activity,
                                activity.getString(R.string.permission_lock_screen, state.getPermissionName()), 25);
                        return;
                    } else if (MusicPreferences.getInstance().isLockPermission() && ClickGuard.canClick()) {
                        showLockScreenPermissionDialog(state);
                    }
                }
            }
            // Reached when turning the screen off and on every turn-on path except the early
            // return for the overlay tip.
            MusicPreferences.getInstance().setLockScreen(newState);
            LockScreenNotifier.getInstance().notifyChanged();
        } else if (v.getId() == R.id.preference_lock_background && ClickGuard.canClick()) {
            List<String> items = new ArrayList<>(2);
            items.add(activity.getString(R.string.lock_screen_theme));
            items.add(activity.getString(R.string.lock_screen_artwork));
            ListDialogBuilder.DialogView dialogView = DialogBuilders.createListDialog(activity);
            dialogView.items = items;
            // The default of 1 matches updateLockBackgroundSummary, so the checked item and the
            // summary agree when nothing is stored yet.
            dialogView.checkedIndex = MusicPreferences.getInstance().getInt("lock_background", 1);
            dialogView.itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long id) {
                    BaseDialog.dismissAll();
                    // The list position is saved as is: 0 for theme, 1 for artwork.
                    MusicPreferences.getInstance().putInt("lock_background", itemPosition);
                    updateLockBackgroundSummary();
                }
            };
            ListDialogBuilder.show(activity, dialogView);
        }
    }

}
