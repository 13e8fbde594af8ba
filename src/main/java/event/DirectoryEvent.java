package event;

/**
 * The "show music directory" setting changed; show is its new value.
 */
public class DirectoryEvent {

    private final boolean show;

    public DirectoryEvent(boolean show) {
        this.show = show;
    }
}
