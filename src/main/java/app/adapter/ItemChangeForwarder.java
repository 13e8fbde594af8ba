/*
 * Data observer that turns item insertions and removals into onChanged, so users override
 * onChanged alone; other range callbacks keep their defaults.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

public class ItemChangeForwarder extends RecyclerView.AdapterDataObserver {
    /**
     * 所有会影响行数的变化都统一转为 `onChanged`
     */
    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        this.onChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        this.onChanged();
    }
}
