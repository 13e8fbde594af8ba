package com.prisario.music.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import app.common.MusicPreferences;
import app.musicutil.AudioController;
import app.thread.DelayedTasks;

/**
 * Headset and media keys. The headset button (and play/pause) counts presses: one plays or
 * pauses, two go to the next song, three to the previous one; presses less than half a second
 * apart count together. Headset keys are ignored when the settings turn headset control off.
 */
public class MediaButtonReceiver extends BroadcastReceiver {
    private static final long CLICK_INTERVAL = 500;
    private static int clickCount;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            handleIntent(intent);
        }
    }

    /**
     * Acts on the key event of a media-button intent. True when the key was one of the player's.
     */
    public static boolean handleIntent(Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null || !MusicPreferences.getInstance().isHeadsetControlAllow()) {
            return false;
        }
        boolean pressed = event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0;
        AudioController controller = AudioController.getInstance();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (pressed) handleMediaButton();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (pressed) controller.play();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
                if (pressed) controller.pause();
                return true;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                if (pressed) controller.next();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                if (pressed) controller.previous();
                return true;
            default:
                return false;
        }
    }

    /**
     * One press of the play/pause (headset) button; the presses are acted on together once no
     * other follows within half a second.
     */
    public static void handleMediaButton() {
        clickCount++;
        DelayedTasks.postReplacing("MediaButtonReceiver", MediaButtonReceiver::onClicks, CLICK_INTERVAL);
    }

    private static void onClicks() {
        int count = clickCount;
        clickCount = 0;
        AudioController controller = AudioController.getInstance();
        if (count == 1) {
            controller.playOrPause();
        } else if (count == 2) {
            controller.next();
        } else {
            controller.previous();
        }
    }
}
