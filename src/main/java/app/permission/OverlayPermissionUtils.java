package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import audio.effect.music.equalizer.musicplayer.R;

import app.common.DialogBuilders;
import app.dialog.CustomDialog;
import app.util.LogUtil;

/**
 * The permission to draw over other apps. A request shows a tip whose confirm opens the system's
 * overlay page; the request code is kept until the screen, shown again, asks for the answer with
 * requestPermission(activity, code, callback).
 */
public class OverlayPermissionUtils {
    private static int pendingCode = -1;

    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Shows the tip unless the permission is granted already.
     */
    public static void requestPermission(Activity activity, String tip, int requestCode) {
        if (!canDrawOverlays(activity)) {
            showPermissionTip(activity, tip, requestCode);
        }
    }

    public static void showPermissionTip(Activity activity, String tip, int requestCode) {
        CustomDialog.CustomDialogParams params = DialogBuilders.createDialog(activity);
        params.title = activity.getString(R.string.permission_title);
        params.message = tip;
        params.positiveText = activity.getString(R.string.permission_open);
        params.negativeText = activity.getString(R.string.cancel);
        params.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            pendingCode = requestCode;
            try {
                activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName())));
            } catch (Exception e) {
                LogUtil.error("OverlayPermissionUtils", e);
            }
        };
        CustomDialog.showDialog(activity, params);
    }

    /**
     * Answers the request made under requestCode, once: whether the permission is granted now.
     * Without such a request nothing is called.
     */
    public static void requestPermission(Activity activity, int requestCode, PermissionCallback callback) {
        if (pendingCode == requestCode) {
            pendingCode = -1;
            callback.onResult(canDrawOverlays(activity));
        }
    }
}
