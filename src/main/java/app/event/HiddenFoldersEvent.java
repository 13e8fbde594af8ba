package app.event;

/**
 * The "show hidden folders" setting changed; show is its new value.
 */
public class HiddenFoldersEvent {

    private final boolean show;

    public HiddenFoldersEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
