/*
 * Adapts a list of items of type E to RecyclerView holders. A full bind stores the item in the
 * holder, calls bindItem and then refreshState. A "state" payload only reruns refreshState on
 * holders that are already bound. Holders forward clicks to the adapter through dispatchItemClick,
 * which subclasses may override, and it hands the item, view and position to the optional
 * ItemClickListener. Subclasses fill items, which getItemCount, getItems and binding all read.
 */
package app.adapter;

import app.util.ListUtils;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import listener.ItemClickListener;

/**
 * Base for list adapters whose holders bind one item of type E from items.
 */
public abstract class BaseListAdapter<E, T extends BaseListAdapter.ItemHolder<E>>
        extends IndexedAdapter<T> {

    protected final LayoutInflater inflater;
    protected List<E> items;
    protected ItemClickListener<E> itemClickListener;
    private final Point emptySize;

    public BaseListAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        emptySize = new Point(-1, -1);
    }


    @Override
    public int getItemCount() {
        return ListUtils.size(items);
    }

    public List<E> getItems() {
        return items;
    }

    /**
     * With a null payload the range change leads to a full rebind of every row. With a payload,
     * RecyclerView passes it to the three-argument onBindViewHolder. Nothing is notified when the
     * count is 0.
     */
    public void refreshItems(Object payload) {
        int itemCount = getItemCount();
        if (itemCount > 0) {
            if (payload == null) notifyItemRangeChanged(0, itemCount);
            else notifyItemRangeChanged(0, itemCount, payload);
        }
    }

    public void refreshState() {
        refreshItems("state");
    }

    public void refreshItemState(int position) {
        notifyItemChanged(position, "state");
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public void onBindViewHolder(T holder, int position, List<Object> payloads) {
        // Only the state payload takes the short path. Any other payload falls through the default
        // implementation to the two-argument overload, which does a full bind.
        if (payloads.contains("state")) {
            holder.refreshState();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    protected void dispatchItemClick(E item, View view, int position) {
        if (itemClickListener != null) itemClickListener.onItemClick(item, view, position);
    }

    protected void onDataChanged() {
    }

    public void setItemClickListener(ItemClickListener<E> l) {
        this.itemClickListener = l;
    }

    public static abstract class ItemHolder<E> extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public E item;
        private final BaseListAdapter<E, ? extends ItemHolder<E>> adapter;

        public ItemHolder(BaseListAdapter<E, ? extends ItemHolder<E>> adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            itemView.setOnClickListener(this);
        }


        /**
         * The item is stored first, so bindItem, refreshState and later clicks all see the new
         * item.
         */
        public final void bind(E item) {
            this.item = item;
            this.bindItem(item);
            this.refreshState();
        }

        @SuppressWarnings("unchecked")
        public <M extends BaseListAdapter<E, ? extends ItemHolder<E>>> M getAdapter() {
            return (M) adapter;
        }


        public abstract void bindItem(E item);

        public abstract void refreshState();

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION while the holder is being
            // removed, and that value is passed on unchanged.
            adapter.dispatchItemClick(item, v, getAdapterPosition());
        }
    }


}
