package update;

/**
 * Stands in for the store's update service (see UpdateManager): hears the result of a check.
 */
public interface UpdateListener {

    void onUpdateStateChanged(UpdateState state);
}
