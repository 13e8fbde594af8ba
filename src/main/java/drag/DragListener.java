package drag;

/**
 * Implemented by a view holder that reacts when the user starts and ends dragging its row.
 */
public interface DragListener {

    void onDragStart();

    void onDragEnd();
}
