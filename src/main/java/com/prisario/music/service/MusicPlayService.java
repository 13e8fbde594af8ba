/*
 * Turns start commands into calls on the shared AudioController and then rebuilds the one playback
 * notification from the controller's current song and play state. sendAction is the way in: it
 * starts the service if needed, and onCreate then registers the two receivers and the notification
 * channel. onDestroy unregisters the receivers and removes the notification. The notification's
 * buttons are PendingIntents that come back through onStartCommand, so they reach the controller
 * by the same path as any other caller. The static running flag lets other code check whether the
 * service exists without holding a reference to it.
 */
package com.prisario.music.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.prisario.music.entity.Music;

import app.common.MusicPreferences;
import app.constant.ThemeManager;
import app.lyrics.DeskLrcManager;
import app.config.ConfigChangeManager;
import app.musicutil.AudioController;
import app.musicutil.VolumeController;
import app.util.LogUtil;

import audio.effect.music.equalizer.musicplayer.R;

/**
 * Keeps playback going in the background and shows the player notification (previous,
 * play/pause, next, close; its ticker carries the status-bar lyrics). It runs from the first action sent to it until "opraton_action_exit".
 * Actions: "ACTION_UPDATE_NOTIFICATION" and "ACTION_NOTIFICATION_STYLE" redraw the notification;
 * the notification's buttons send the music_action_* ones. While it runs, unplugging the headset
 * pauses playback (unless the settings say otherwise) and arms the resume prompt.
 */
public class MusicPlayService extends Service {
    /**
     * Used both to create the channel on Android 8 and later and to build each notification on it.
     */
    private static final String CHANNEL_ID = "music_play";
    /**
     * startForeground and notify both use this ID, so each update replaces the same notification
     * rather than adding a new one.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String ACTION_EXIT = "opraton_action_exit";
    private static final String ACTION_PREVIOUS = "music_action_previous";
    private static final String ACTION_PLAY_PAUSE = "music_action_play_pause";
    private static final String ACTION_NEXT = "music_action_next";
    private static final String ACTION_CLOSE = "music_action_close";

    /**
     * True from onCreate until onDestroy; it is static so isRunning can be read without an
     * instance.
     */
    private static boolean running;

    /**
     * Plugging in a headset, or a Bluetooth device connecting or leaving, starts or pauses
     * playback as the settings ask.
     */
    private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The settings are read on each broadcast, so changes take effect without
            // re-registering.
            MusicPreferences preferences = MusicPreferences.getInstance();
            AudioController controller = AudioController.getInstance();
            String action = intent.getAction();
            // The "state" extra is 1 for plugged in; a missing extra reads as 0 and is ignored.
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // The current state is delivered at registration; only a new plug counts.
                if (!isInitialStickyBroadcast() && intent.getIntExtra("state", 0) == 1
                        && preferences.isHeadsetInPlay() && !controller.isPlaying()) {
                    controller.play();
                }
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                // The ACL broadcasts fire for any Bluetooth device's link, not only audio devices.
                if (preferences.isBluetoothAutoStart() && !controller.isPlaying()) {
                    controller.play();
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                // Pauses only if playing, so a disconnect while paused leaves playback as it is.
                if (preferences.isBluetoothAutoStop() && controller.isPlaying()) {
                    controller.pauseWithoutSlide();
                }
            }
        }
    };

    /**
     * Gets ACTION_AUDIO_BECOMING_NOISY, which the system sends when output is about to move back
     * to the speaker, for example when a headset is unplugged.
     */
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AudioController controller = AudioController.getInstance();
            if (MusicPreferences.getInstance().isHeadsetOutStop() && controller.isPlaying()) {
                controller.pauseWithoutSlide();
                // The resume flag is set only when this receiver actually paused playback; the
                // setting defaults to true when it has never been stored.
                if (MusicPreferences.getInstance().getBoolean("resume_play_dialog", true)) {
                    VolumeController.getInstance().setResumePending(true);
                }
            }
        }
    };

    public static boolean isRunning() {
        return running;
    }

    /**
     * Starts the service if needed and hands it the action.
     */
    public static void sendAction(Context context, String action) {
        try {
            // If the service is already running, this only delivers a new onStartCommand.
            context.startService(new Intent(context, MusicPlayService.class).setAction(action));
        } catch (IllegalStateException e) {
            // The system does not let an app in the background start a service.
            LogUtil.error("MusicPlayService", e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the receivers are registered, so the flag is already true when they first
        // run.
        running = true;
        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        IntentFilter connections = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        connections.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        connections.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(connectionReceiver, connections);
        // Notification channels exist only from Android 8; IMPORTANCE_LOW posts without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.notification_channel_playback), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or action matches no branch and only leads to a redraw.
        String action = intent == null ? null : intent.getAction();
        AudioController controller = AudioController.getInstance();
        // Returns before updateNotification, so the notification removed by stopForeground(true)
        // is not posted again.
        if (ACTION_EXIT.equals(action)) {
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        } else if (ACTION_PREVIOUS.equals(action)) {
            controller.previous();
        } else if (ACTION_PLAY_PAUSE.equals(action)) {
            controller.playOrPause();
        } else if (ACTION_NEXT.equals(action)) {
            controller.next();
        } else if (ACTION_CLOSE.equals(action)) {
            // Returns without redrawing the notification.
            controller.stopPlayer(true);
            return START_NOT_STICKY;
        }
        // Reached after previous, play/pause and next, and for any other action, which includes
        // the two redraw actions.
        updateNotification();
        return START_NOT_STICKY;
    }

    /**
     * In the foreground while playing; when paused the notification stays but can be swiped away.
     */
    private void updateNotification() {
        AudioController controller = AudioController.getInstance();
        Music music = controller.getCurrentMusic();
        boolean playing = controller.isPlaying();
        // setOngoing follows the play state, so only a paused notification can be swiped away;
        // setOnlyAlertOnce keeps repeated updates from alerting again. TextUtils.isEmpty also
        // treats a null title as empty.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.vector_notification_music)
                .setContentTitle(TextUtils.isEmpty(music.getTitle()) ? getString(R.string.app_name) : music.getTitle())
                .setContentText(music.getArtist())
                .setTicker(ConfigChangeManager.getInstance().getLyricLine())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .setOngoing(playing)
                .addAction(R.drawable.vector_notification_previous, getString(R.string.notification_previous), actionIntent(ACTION_PREVIOUS))
                .addAction(playing ? R.drawable.vector_notification_pause : R.drawable.vector_notification_play,
                        getString(playing ? R.string.notification_pause : R.string.notification_play), actionIntent(ACTION_PLAY_PAUSE))
                .addAction(R.drawable.vector_notification_next, getString(R.string.notification_next), actionIntent(ACTION_NEXT))
                .addAction(R.drawable.vector_notification_close, getString(R.string.notification_close), actionIntent(ACTION_CLOSE));
        MusicPreferences preferences = MusicPreferences.getInstance();
        // The notification settings page: a coloured notification, offered with the old style.
        if (preferences.getBoolean("use_old_notification", false) && preferences.getBoolean("use_color_notification", false)) {
            builder.setColorized(true).setColor(ThemeManager.getInstance().getTheme().getThemeColor());
        }
        // getLaunchIntentForPackage returns null when the package has no launcher activity; the
        // notification then has no tap action.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // Calling startForeground again with the same ID just updates the foreground notification.
        if (playing) {
            startForeground(NOTIFICATION_ID, builder.build());
        } else {
            // stopForeground(false) keeps the notification shown; notify then posts the new
            // contents under the same ID.
            stopForeground(false);
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, builder.build());
        }
        // The desk lyrics are told the same play state that chose foreground or not above.
        DeskLrcManager.getInstance().setForeground(playing);
    }

    private PendingIntent actionIntent(String action) {
        Intent intent = new Intent(this, MusicPlayService.class).setAction(action);
        // The action's hash is used as the request code, so each button gets its own
        // PendingIntent.
        return PendingIntent.getService(this, action.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onDestroy() {
        // Cleared first, so isRunning is false while teardown runs.
        running = false;
        unregisterReceiver(noisyReceiver);
        unregisterReceiver(connectionReceiver);
        stopForeground(true);
        DeskLrcManager.getInstance().setForeground(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is used only through started intents.
        return null;
    }
}
