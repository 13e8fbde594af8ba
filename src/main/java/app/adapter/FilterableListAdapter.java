package app.adapter;

import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the full list in allItems and shows in items only the items that pass matchesFilter.
 */
public abstract class FilterableListAdapter<T, E extends BaseListAdapter.ItemHolder<T>>
        extends BaseListAdapter<T, E> {

    protected List<T> allItems;
    protected String filterText = "";

    public FilterableListAdapter(LayoutInflater inflater) {
        super(inflater);
        items = new ArrayList<>();
    }

    public String getFilterText() {
        return filterText;
    }

    public abstract boolean matchesFilter(T item, String text);

    public void setFilterText(String filterText) {
        // Null becomes "" so matchesFilter never receives null.
        this.filterText = filterText == null ? "" : filterText;
        // Until setAllItems has supplied a list, only the text is stored; it is applied on the
        // next setAllItems.
        if (allItems != null) {
            items.clear();
            for (T item : allItems) {
                if (matchesFilter(item, this.filterText)) {
                    items.add(item);
                }
            }
            notifyDataSetChanged();
            onDataChanged();
        }
    }

    public void setAllItems(List<T> allItems) {
        this.allItems = allItems;
        // items is rebuilt from scratch on every call, keeping the current filter text.
        items.clear();
        if (allItems != null) {
            for (T item : allItems) {
                if (matchesFilter(item, filterText)) {
                    items.add(item);
                }
            }
        }
        notifyDataSetChanged();
        onDataChanged();
    }
}
