package state;

import app.musicutil.AudioController;

/**
 * Whether the player is ready to be told to play.
 */
public class PlayStateHelper {
    private static final PlayStateHelper instance = new PlayStateHelper();

    public static PlayStateHelper getInstance() {
        return instance;
    }

    /**
     * Ready once the player has songs queued.
     */
    public boolean isReady() {
        return AudioController.getInstance().getQueueSize() > 0;
    }
}
