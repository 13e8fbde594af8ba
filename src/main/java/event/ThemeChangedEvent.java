package event;

/**
 * The theme changed.
 */
public class ThemeChangedEvent {
}
