package base;

import android.app.Activity;
import android.content.Intent;

import audio.effect.music.equalizer.musicplayer.R;

/**
 * Sharing the app with others.
 */
public class ShareUtils {

    /**
     * Offers the apps that can send text, with the app's name and its store address.
     */
    public static void share(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
                .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name)
                        + " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }
}
