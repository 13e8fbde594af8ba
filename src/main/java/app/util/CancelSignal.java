package app.util;

/**
 * Tells a background task that it should stop; the task checks isCancelled between steps.
 */
public class CancelSignal {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
