/*
 * Adds a set of selected items to the filterable list. A click toggles the item in selectedItems,
 * refreshes that row through the state payload, and then still reaches the item click listener.
 * Every state refresh also reports the current selection count to the optional SelectionListener.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class MultiSelectAdapter<E, T extends BaseListAdapter.ItemHolder<E>>
        extends FilterableListAdapter<E, T> {

    /**
     * LinkedHashSet keeps selections in the order they were added and ignores duplicates;
     * getSelectedItems hands out this same set.
     */
    protected final Set<E> selectedItems = new LinkedHashSet<>();
    protected SelectionListener selectionListener;

    public MultiSelectAdapter(LayoutInflater inflater) {
        super(inflater);
    }


    @Override
    public void refreshState() {
        super.refreshState();
        if (selectionListener != null) {
            selectionListener.onCountChanged(getSelectedCount());
        }
    }

    @Override
    public void refreshItemState(int position) {
        super.refreshItemState(position);
        if (selectionListener != null) {
            selectionListener.onCountChanged(getSelectedCount());
        }
    }

    // A click toggles the item's selection.
    @Override
    protected void dispatchItemClick(E item, View view, int position) {
        // remove returns false when the item was not selected, so one call both deselects and
        // detects when the item needs to be added.
        if (!selectedItems.remove(item)) {
            selectedItems.add(item);
        }
        refreshItemState(position);
        super.dispatchItemClick(item, view, position);
    }

    public Set<E> getSelectedItems() {
        return selectedItems;
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public boolean isChecked(E item) {
        return selectedItems.contains(item);
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }
}
