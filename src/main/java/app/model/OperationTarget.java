package app.model;

/**
 * Something a file operation works on: a file by its path.
 */
public interface OperationTarget {
    String getPath();
}
