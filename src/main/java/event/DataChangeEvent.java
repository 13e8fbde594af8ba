package event;

/**
 * The library's data changed.
 */
public class DataChangeEvent {
}
