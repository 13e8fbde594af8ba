package listener;

import android.view.View;

/**
 * A click on one item of a list, with the clicked view and the item's adapter position.
 */
public interface ItemClickListener<E> {

    void onItemClick(E item, View view, int position);
}
