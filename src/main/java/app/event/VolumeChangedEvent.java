package app.event;

/**
 * The playback volume changed.
 */
public class VolumeChangedEvent {
}
