package drag;

/**
 * Implemented by an adapter whose rows can be dragged: moves the item at fromPosition to
 * toPosition in its data (adapter positions). The row move itself is notified by SortableCallback.
 */
public interface ItemMoveListener {

    void onItemMove(int fromPosition, int toPosition);
}
