/*
 * Sets a song as the default ringtone. On Android M and later, it first asks for the system
 * write-settings permission when that permission is missing. The requested media id waits in
 * pendingMusicId while the settings screen is open, and resumePendingRingtone applies it once the
 * permission is granted. The MediaStore update and the ringtone change run on the IO executor and
 * end with a success or failure toast.
 */
package app.common;

import app.util.AppHolder;
import app.util.LogUtil;
import app.util.ToastUtils;
import app.util.VersionUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import app.thread.ThreadPools;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.entity.Music;

public class RingtoneHelper {


    /**
     * 0 means nothing is waiting; it is set only while the write-settings screen has been opened
     * for a song.
     */
    private static int pendingMusicId;


    @SuppressLint("NewApi")
    public static void resumePendingRingtone() {
        if (LogUtil.DEBUG) {
            Log.i("RingtoneHelper", "handleRingtoneRequest");
        }
        Application context = AppHolder.getInstance().getApplication();
        // Does nothing unless an id is waiting and the permission is now granted; otherwise the id
        // stays, so a later call can retry.
        if (pendingMusicId != 0 && VersionUtils.isAtLeastM() && context != null && Settings.System.canWrite(context)) {
            setAsRingtone(pendingMusicId);
        }
    }

    private static void setAsRingtone(final int musicId) {
        // Cleared before the background work starts, so a second resume call can't set the same
        // ringtone again.
        pendingMusicId = 0;
        final Context context = AppHolder.getInstance().getApplication();
        if (context == null) return;
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
                    // Marks the MediaStore row with this id as a ringtone before making its URI
                    // the default.
                    context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Audio.AudioColumns._ID + "=?",
                            new String[]{String.valueOf(musicId)});
                    Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(musicId));
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                    ToastUtils.show(context, R.string.dlg_ringtone_success);
                } catch (Exception e) {
                    if (LogUtil.DEBUG) {
                        e.printStackTrace();
                    }
                    // Any failure in either step ends with the failure toast instead of an
                    // exception.
                    ToastUtils.show(context, R.string.dlg_ringtone_failed);
                }
            }
        });

    }

    @SuppressLint("NewApi")
    public static void setRingtoneWithPermission(Activity activity, Music music) {
        if (VersionUtils.isAtLeastM() && !Settings.System.canWrite(activity)) {
            try {
                // Stored before leaving for the settings screen so resumePendingRingtone can
                // finish afterwards. If starting that screen fails, the id is cleared and the
                // failure toast is shown. Below M, or with permission already granted, the
                // ringtone is set directly.
                pendingMusicId = (int) music.getMediaId();
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivityForResult(intent, 19263);
            } catch (Exception e) {
                if (LogUtil.DEBUG) e.printStackTrace();
                pendingMusicId = 0;
                ToastUtils.show(activity, R.string.dlg_ringtone_failed);
            }
        } else setAsRingtone((int) music.getMediaId());
    }
}
