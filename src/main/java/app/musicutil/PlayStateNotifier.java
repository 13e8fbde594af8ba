package app.musicutil;

import android.content.Intent;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;

import com.prisario.music.service.MediaButtonReceiver;

import app.util.AppHolder;

/**
 * Tells the system whether the app is playing, through a media session: the system then sends
 * the headset and media keys to the app (MediaButtonReceiver handles them), also while it is in
 * the background.
 */
public class PlayStateNotifier {
    private static PlayStateNotifier instance;

    private MediaSession session;

    public static synchronized PlayStateNotifier getInstance() {
        if (instance == null) {
            instance = new PlayStateNotifier();
        }
        return instance;
    }

    public void notifyPlaying(boolean playing) {
        if (session == null) {
            session = new MediaSession(AppHolder.getInstance().getContext(), "PlayStateNotifier");
            session.setCallback(new MediaSession.Callback() {
                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
                    return MediaButtonReceiver.handleIntent(mediaButtonIntent);
                }
            });
        }
        long actions = PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE
                | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS;
        session.setPlaybackState(new PlaybackState.Builder().setActions(actions)
                .setState(playing ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED,
                        AudioController.getInstance().getPosition(), playing ? 1f : 0f)
                .build());
        session.setActive(true);
    }
}
