package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import audio.effect.music.equalizer.musicplayer.R;

import app.dialog.CustomDialog;
import app.util.AppHolder;
import app.util.LogUtil;

import app.dialog.BaseDialog;
import app.equalizer.EqualizerDataHelper;
import app.musicutil.AudioController;

/**
 * Player start-up for the screens. Only the playback members live here so far.
 */
public class PlaybackUtils {

    /**
     * Creates the player, which restores the last song, paused at its saved position.
     */
    public static void initPlayer(Context context) {
        AudioController.getInstance();
    }

    /**
     * A screen opened with an audio file from another app (viewed or sent) plays that file.
     */
    public static void handleIntent(Intent intent) {
        if (ShortcutUtil.isActionMatched(intent)) {
            Uri data = Intent.ACTION_SEND.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_STREAM) : intent.getData();
            if (data != null) {
                ShortcutUtil.playUri(AppHolder.getInstance().getContext(), data);
            }
        }
    }

    /**
     * Hands the player the effect settings as they stand (all off while effects are off), so the
     * equalizer screen shows what is heard. save also stores the on/off state and tells the screens.
     */
    public static void checkEqualizerState(Context context, boolean save) {
        EqualizerDataHelper helper = EqualizerDataHelper.getInstance();
        helper.selectActiveGroup(helper.isEffectsOn(), save);
    }

    private static boolean playOnStart = true;
    private static boolean fragmentChanged;

    /**
     * Whether the main screen may start playback when it opens; a launch that already chose what
     * to show (a pinned shortcut) turns it off.
     */
    public static void setPlayOnStart(boolean play) {
        playOnStart = play;
    }

    /**
     * Marks that a screen replaced its shown fragment.
     */
    public static void setFragmentChanged(boolean changed) {
        fragmentChanged = changed;
    }

    /**
     * Opens the app's page in the store, to rate it.
     */
    public static void rateApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.error("PlaybackUtils", e);
        }
    }

    /**
     * Asks whether to quit the player; quit runs only when the user confirms.
     */
    public static void showExitConfirm(Activity activity, Runnable quit) {
        final CustomDialog.CustomDialogParams params = DialogBuilders.createDialog(activity);
        params.title = activity.getString(R.string.exit_confirm_title);
        params.message = activity.getString(R.string.exit_confirm_message);
        params.positiveText = activity.getString(android.R.string.ok);
        params.negativeText = activity.getString(android.R.string.cancel);
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseDialog.dismissForParams(activity, params);
                quit.run();
            }
        };
        params.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseDialog.dismissForParams(activity, params);
            }
        };
        CustomDialog.showDialog(activity, params);
    }
}
