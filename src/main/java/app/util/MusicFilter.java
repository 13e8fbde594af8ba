package app.util;

/**
 * A test on one item, or an action on it that reports whether it applied.
 */
public interface MusicFilter<T> {

    boolean accept(T item);
}
