package lock;

import android.app.Activity;

import audio.effect.music.equalizer.musicplayer.R;

import app.common.DialogBuilders;
import app.common.MusicPreferences;
import app.dialog.CustomDialog;

import musicutil.LockScreenNotifier;

/**
 * The lock screen player's own settings.
 */
public class LockHelper {

    /**
     * Offers to turn the lock screen player off; confirmed, it is turned off and closed.
     */
    public static void showLockDialog(Activity activity) {
        CustomDialog.CustomDialogParams params = DialogBuilders.createDialog(activity);
        params.title = activity.getString(R.string.lock_dialog_title);
        params.message = activity.getString(R.string.lock_dialog_message);
        params.positiveText = activity.getString(R.string.ok);
        params.negativeText = activity.getString(R.string.cancel);
        params.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            MusicPreferences.getInstance().setLockScreen(false);
            LockScreenNotifier.getInstance().notifyChanged();
            activity.finish();
        };
        CustomDialog.showDialog(activity, params);
    }
}
