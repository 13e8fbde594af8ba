/*
 * List helpers that treat a null list as empty and take small callbacks for tests and conversions:
 * sizing, bounds checks, finding, removing in place and mapping to a new list.
 */
package app.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Null-safe list helpers.
 */
public class ListUtils {

    /**
     * The test on one item that find and removeIf apply.
     */
    public interface Matcher<T> {
        boolean matches(T item);
    }

    /**
     * Converts one item into a value of another type for map.
     */
    public interface Mapper<T, R> {
        R map(T item);
    }

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static boolean isOutOfRange(List<?> list, int index) {
        // A null list has size 0, so every index is out of range for it.
        return index < 0 || index >= size(list);
    }

    /**
     * The first item the matcher accepts, or null.
     */
    public static <T> T find(List<T> list, Matcher<? super T> matcher) {
        if (list != null) {
            for (T item : list) {
                if (matcher.matches(item)) {
                    return item;
                }
            }
        }
        return null;
    }

    public static <T> boolean removeIf(List<T> list, Matcher<? super T> matcher) {
        boolean removed = false;
        if (list != null) {
            // Removal goes through the iterator so the walk can go on after each removal; removing
            // through the list inside a for-each loop would throw for the standard lists.
            Iterator<T> iterator = list.iterator();
            while (iterator.hasNext()) {
                if (matcher.matches(iterator.next())) {
                    iterator.remove();
                    removed = true;
                }
            }
        }
        return removed;
    }

    public static <T, R> List<R> map(List<T> list, Mapper<? super T, ? extends R> mapper) {
        // Sized to the input, and returned empty rather than null for a null list.
        List<R> result = new ArrayList<>(size(list));
        if (list != null) {
            for (T item : list) {
                result.add(mapper.map(item));
            }
        }
        return result;
    }

    /**
     * A one-item list that, unlike Collections.singletonList, can still be changed.
     */
    public static <T> List<T> singletonList(T item) {
        List<T> list = new ArrayList<>(1);
        list.add(item);
        return list;
    }
}
