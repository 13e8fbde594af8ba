package event;

/**
 * A sort order of the library changed.
 */
public class SortChangeEvent {
}
