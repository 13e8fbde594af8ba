/*
 * Connects launcher shortcuts and incoming intents to playback. setupDynamicShortcuts publishes
 * four fixed launcher shortcuts that target ActivityShortcutLauncher. addToHomeScreen either loads
 * artwork for a music set or shows a permission dialog, and addShortcut asks the launcher to pin a
 * set with a given or default icon. handleShortcutIntent and isActionMatched both classify
 * incoming intents and ignore those relaunched from recent apps. playUri resolves a Uri to a
 * library path and starts playback, scanning the file first when the library has no id for it.
 */
package app.common;

import app.util.FileUtil;
import app.util.LogUtil;
import app.util.ScreenUtils;
import app.util.ToastUtils;
import app.util.VersionUtils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import app.image.ArtworkLoader;
import app.artwork.ImageOptions;
import app.artwork.MusicSetItem;
import app.data.MusicManager;
import app.dialog.BaseDialog;
import app.dialog.CustomDialog;
import app.loader.MusicLoader;
import app.musicutil.AudioController;
import app.permission.PermissionManager;
import app.permission.PermissionState;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityShortcutLauncher;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

public class ShortcutUtil {

    /**
     * Runs only on API 25 and above. If dynamic shortcuts already exist and the first one targets
     * ActivityShortcutLauncher, it returns without changes, so the set is built once. Otherwise it
     * removes all of them and rebuilds the four. Any exception is logged rather than thrown.
     */
    public static void setupDynamicShortcuts(Context context) {
        if (VersionUtils.isAtLeast(25)) {
            try {
                List<ShortcutInfoCompat> dynamicShortcuts = ShortcutManagerCompat.getDynamicShortcuts(context);
                if (!dynamicShortcuts.isEmpty()) {
                    // Only the first shortcut's target activity is checked, and it stands for the
                    // whole published set.
                    ComponentName activity = dynamicShortcuts.get(0).getActivity();
                    if (activity == null || !ActivityShortcutLauncher.class.getName().equals(activity.getClassName())) {
                        ShortcutManagerCompat.removeAllDynamicShortcuts(context);
                    } else {
                        return;
                    }
                }
                // Shuffle and continue-play set FLAG_ACTIVITY_CLEAR_TASK as their only flag. Recent-added and search keep the default flags.
                ArrayList arrayList = new ArrayList(4);
                arrayList.add(new ShortcutInfoCompat.Builder(context, "shortcut_shuffle_all").setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_shuffle_all)).setShortLabel(context.getString(R.string.shortcut_shuffle_all)).setLongLabel(context.getString(R.string.shortcut_shuffle_all)).setIntent(new Intent(context, ActivityShortcutLauncher.class).setAction("com.prisario.music.ACTION_SHUFFLE").putExtra("hideEnterAd", true).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)).build());
                arrayList.add(new ShortcutInfoCompat.Builder(context, "shortcut_continue_play").setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_continue_play)).setShortLabel(context.getString(R.string.shortcut_continue_play)).setLongLabel(context.getString(R.string.shortcut_continue_play)).setIntent(new Intent(context, ActivityShortcutLauncher.class).setAction("com.prisario.music.ACTION_PLAY").putExtra("hideEnterAd", true).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)).build());
                arrayList.add(new ShortcutInfoCompat.Builder(context, "shortcut_recent_added").setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_recent_added)).setShortLabel(context.getString(R.string.shortcut_recent_added)).setLongLabel(context.getString(R.string.shortcut_recent_added)).setIntent(new Intent(context, ActivityShortcutLauncher.class).setAction("com.prisario.music.ACTION_RECENT_ADDED").putExtra("hideEnterAd", true)).build());
                arrayList.add(new ShortcutInfoCompat.Builder(context, "shortcut_search_songs").setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_search_songs)).setShortLabel(context.getString(R.string.shortcut_search_songs)).setLongLabel(context.getString(R.string.shortcut_search_songs)).setIntent(new Intent(context, ActivityShortcutLauncher.class).setAction("com.prisario.music.ACTION_SEARCH").putExtra("hideEnterAd", true)).build());
                ShortcutManagerCompat.addDynamicShortcuts(context, arrayList);
            } catch (Exception e) {
                LogUtil.error("ShortcutUtil", e);
            }
        }
    }

    /**
     * Permission code 16 is checked first. A status of 1, or a status of 2 while the
     * shortcut-permission preference is set, shows the settings dialog. Any other status loads
     * artwork at one fifth of the screen width, for example 216 px on a screen 1080 px wide.
     */
    public static void addToHomeScreen(Activity activity, MusicSet musicSet) {
        if (LogUtil.DEBUG) {
            Log.e("ShortcutUtil", "addToHomeScreen:" + musicSet.getName());
        }
        PermissionManager permissionManager = PermissionManager.getInstance();
        PermissionState state = permissionManager.checkPermission(activity, 16);
        if (state.getStatus() != 1 && (state.getStatus() != 2 || !MusicPreferences.getInstance().isShortcutPermission())) {
            int screenWidth = ScreenUtils.getScreenWidth(activity) / 5;
            ArtworkLoader.load(activity.getApplicationContext(), new MusicSetItem(musicSet), musicSet, screenWidth);
        } else {
            showPermissionDialog(activity, permissionManager, state);
        }
    }

    /**
     * When no bitmap is given, a default icon is drawn at one fifth of the screen width from the
     * resource that ImageOptions picks for the set's id. If that also fails, a failure toast is
     * shown and nothing is pinned. The launch intent carries the set as JSON under extra_data with
     * extra_type "music_set", which are the extras handleShortcutIntent reads for ACTION_SHORTCUT.
     */
    public static void addShortcut(Context context, MusicSet musicSet, Bitmap bitmap) {
        if (bitmap == null) {
            int size = ScreenUtils.getScreenWidth(context) / 5;
            bitmap = createDefaultIcon(context, ImageOptions.create(musicSet.getId(), true), size);
        }
        if (bitmap == null) {
            ToastUtils.show(context, R.string.failed);
            return;
        }
        IconCompat icon = IconCompat.createWithBitmap(bitmap);
        Intent intent = new Intent(context, ActivityShortcutLauncher.class);
        intent.putExtra("hideEnterAd", true);
        intent.putExtra("extra_type", "music_set");
        intent.putExtra("extra_data", MusicSetUtil.toJson(musicSet));
        try {
            // For set id -6 the label is what FileUtil.getFileName returns for the set's name.
            // Every other set is labelled with its name as it stands.
            String label = musicSet.getId() == -6 ? FileUtil.getFileName(musicSet.getName()) : musicSet.getName();
            intent.setAction("com.prisario.music.ACTION_SHORTCUT");
            // The shortcut id joins "music_set", the id, the name and the path, so equal values
            // give the same id. For example, id 3, name "Rock" and a null path give
            // "music_set3Rocknull", because Java string concatenation writes null as "null".
            ShortcutInfoCompat build = new ShortcutInfoCompat.Builder(context, "music_set" + musicSet.getId() + musicSet.getName() + musicSet.getPath()).setIcon(icon).setShortLabel(label).setIntent(intent).build();
            // A false result means the pin request was not accepted, and the same failure toast is
            // shown as for a missing icon.
            if (!ShortcutManagerCompat.requestPinShortcut(context, build, null)) {
                ToastUtils.show(context, R.string.failed);
            }
        } catch (Exception e) {
            LogUtil.error("ShortcutUtil", e);
        }
    }

    /**
     * Builds a size × size RGB_565 bitmap, fills it with the fixed colour -14342875 and stretches
     * the drawable over the whole square. If an exception or OutOfMemoryError occurs, it returns
     * whatever is in the bitmap variable: null if allocation failed, otherwise the bitmap already
     * allocated.
     */
    private static Bitmap createDefaultIcon(Context context, int drawableRes, int size) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            Drawable loadDrawable = AppCompatResources.getDrawable(context, drawableRes);
            loadDrawable.setBounds(0, 0, size, size);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(-14342875);
            loadDrawable.draw(canvas);
            return bitmap;
        } catch (Exception | OutOfMemoryError e) {
            LogUtil.error("ShortcutUtil", e);
            return bitmap;
        }
    }

    /**
     * Returns true when the intent counts as handled. A SEND intent plays its EXTRA_STREAM Uri,
     * and one with no stream still returns true. ACTION_SHORTCUT forwards its extras to
     * ActivityShortcutLauncher. Any other action needs intent data and plays that Uri. The result
     * is true after playUri whatever playUri returns.
     */
    public static boolean handleShortcutIntent(BaseActivity baseActivity, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return false;
        }
        if (LogUtil.DEBUG) {
            Log.e("ShortcutUtil", "handleShortcutIntent action:" + intent.getAction() + " data:" + intent.getData());
        }
        // Relaunched from the recent apps list: the intent was already handled
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            if (LogUtil.DEBUG) {
                Log.e("ShortcutUtil", "handleShortcutIntent error: Start from recent");
            }
            return false;
        }
        String action = intent.getAction();
        Uri data;
        if (action.equals("android.intent.action.SEND")) {
            data = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
            if (data == null) {
                return true;
            }
        } else if (action.equals("com.prisario.music.ACTION_SHORTCUT")) {
            String stringExtra = intent.getStringExtra("extra_type");
            String stringExtra2 = intent.getStringExtra("extra_data");
            // The launcher is started, and play-on-start turned off, only when both extras are
            // present. The branch returns true even when either extra is missing.
            if (!(stringExtra == null || stringExtra2 == null)) {
                ActivityShortcutLauncher.start(baseActivity, stringExtra, stringExtra2);
                PlaybackUtils.setPlayOnStart(false);
            }
            return true;
        } else {
            if (intent.getData() == null) {
                return false;
            }
            data = intent.getData();
        }
        playUri(baseActivity, data);
        return true;
    }

    /**
     * A null path shows a toast and returns false. A path already in the library plays at once
     * from the songs set. An unknown path (id -1) is sent to the media scanner and played from the
     * scan callback, so true here means playback was requested, not that it has started.
     */
    static boolean playUri(Context context, Uri uri) {
        String pathFromUri = CommonUtils.getPathFromUri(context, uri);
        if (LogUtil.DEBUG) {
            Log.e("ShortcutUtil", "Intent path:" + pathFromUri);
        }
        if (pathFromUri == null) {
            ToastUtils.show(context, R.string.music_not_scanned);
            return false;
        }
        int musicId = MusicManager.getInstance().getMusicIdByPath(pathFromUri);
        if (musicId == -1) {
            // Not in the library yet: scan the file first, then play it
            MediaScannerConnection.scanFile(context, new String[]{pathFromUri}, new String[]{"audio/*"}, new MediaScannerConnection.OnScanCompletedListener() {

                @Override
                public void onScanCompleted(String path, Uri scannedUri) {
                    // If the scanned file cannot be loaded as music, the user gets the same
                    // not-scanned toast as for an unresolvable path.
                    Music loadMusic = MusicLoader.getInstance().loadMusic(context, scannedUri);
                    if (loadMusic == null) {
                        ToastUtils.show(context, R.string.music_not_scanned);
                    } else {
                        AudioController.getInstance().playMusicListAt(MusicSetUtil.songsSet(context), null, loadMusic, 5);
                    }
                }
            });
        } else {
            AudioController.getInstance().playMusicListAt(MusicSetUtil.songsSet(context), null, new Music(musicId), 5);
        }
        return true;
    }

    /**
     * Applies the same recent-apps check as handleShortcutIntent but matches only SEND actions or
     * intents that carry data. An ACTION_SHORTCUT intent built by addShortcut has no data, so it
     * returns false here. A SEND intent with no stream returns true.
     */
    public static boolean isActionMatched(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return false;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            if (LogUtil.DEBUG) {
                Log.e("ShortcutUtil", "isActionMatched error: Start from recent");
            }
            return false;
        } else if ("android.intent.action.SEND".equals(intent.getAction()) || intent.getData() != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The positive button opens settings for the reported permission, clears the
     * shortcut-permission preference and dismisses all dialogs. Because the preference is cleared,
     * a later addToHomeScreen with status 2 loads artwork instead of showing this dialog again.
     */
    private static void showPermissionDialog(Activity activity, PermissionManager permissionManager, PermissionState permissionState) {
        CustomDialog.CustomDialogParams params = DialogBuilders.createDialog(activity);
        params.title = activity.getString(R.string.permission_title);
        params.message = activity.getString(R.string.permission_shortcut, permissionState.getPermissionName());
        params.positiveText = activity.getString(R.string.permission_open);
        params.negativeText = activity.getString(R.string.cancel);
        params.positiveListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                permissionManager.openSettings(activity, permissionState);
                MusicPreferences.getInstance().setShortcutPermission(false);
                BaseDialog.dismissAll();
            }
        };
        CustomDialog.showDialog(activity, params);
    }
}
