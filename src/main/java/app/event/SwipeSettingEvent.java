package app.event;

/**
 * The "swipe to change songs" setting changed.
 */
public class SwipeSettingEvent {

    private final boolean enabled;

    public SwipeSettingEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
