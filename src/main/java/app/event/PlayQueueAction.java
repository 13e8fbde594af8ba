package app.event;

/**
 * An action on the play queue view; action 0 asks the queue views to rebuild.
 */
public class PlayQueueAction {

    private final int action;

    public PlayQueueAction(int action) {
        this.action = action;
    }
}
