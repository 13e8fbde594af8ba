package common;

import android.content.Context;

import app.util.ToastUtils;

import audio.effect.music.equalizer.musicplayer.R;

/**
 * Short prompts shown to the user.
 */
public class PromptUtils {

    /**
     * Tells the user that what was asked for failed.
     */
    public static void showError(Context context) {
        ToastUtils.show(context, R.string.failed);
    }
}
