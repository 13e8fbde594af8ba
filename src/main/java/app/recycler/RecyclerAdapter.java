package app.recycler;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter over a count of data items, with its own holder type.
 */
public abstract class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ItemHolder> {

    public abstract int getDataCount();

    public abstract void onBindItemHolder(ItemHolder holder, int position);

    public abstract ItemHolder onCreateItemHolder(ViewGroup parent, int viewType);

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        onBindItemHolder(holder, position);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public ItemHolder(View itemView) {
            super(itemView);
        }
    }
}
