package event;

/**
 * The list/grid view of a category (set id) changed.
 */
public class ViewTypeChangeEvent {

    private final int setId;

    public ViewTypeChangeEvent(int setId) {
        this.setId = setId;
    }

    public int getSetId() {
        return setId;
    }
}
