package update;

/**
 * Stands in for the store's update service (see UpdateManager): the result of a check.
 */
public class UpdateState {
    private final boolean upToDate;

    public UpdateState(boolean upToDate) {
        this.upToDate = upToDate;
    }

    public boolean isUpToDate() {
        return upToDate;
    }
}
