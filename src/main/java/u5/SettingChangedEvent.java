package u5;

/**
 * A setting changed.
 */
public class SettingChangedEvent {
}
