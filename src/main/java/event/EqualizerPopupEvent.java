package event;

/**
 * The equalizer was switched from its popup.
 */
public class EqualizerPopupEvent {
}
