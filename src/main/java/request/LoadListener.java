package request;

import task.LoadResult;

/**
 * Receives what a LoadRequest loaded, on the main thread; once for the local copy, and again
 * when a newer one arrives from the server.
 */
public interface LoadListener<T> {

    void onLoaded(LoadResult<T> result);
}
