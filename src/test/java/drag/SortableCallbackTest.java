/*
 * Sets up a laid-out RecyclerView over a header and three items, attaches SortableCallback through
 * an ItemTouchHelper, and calls the callback's hooks directly rather than simulating touches. The
 * checker given to the callback accepts every position above 0, so only the header row is fixed;
 * the adapter applies moves to the shared items list and the holders record drag events.
 */
package drag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Drag reorder: the callback moves the adapter's items step by step, keeps rows the checker
 * refuses (a header) in place, and tells the dragged row when the drag starts and ends.
 */
@RunWith(RobolectricTestRunner.class)
public class SortableCallbackTest {

    /**
     * Mutable so onItemMove can swap entries in place; each test starts from this order.
     */
    private final List<String> items = new ArrayList<>(Arrays.asList("header", "a", "b", "c"));
    private RecyclerView recyclerView;
    private SortableCallback callback;

    @Before
    public void setUp() {
        recyclerView = new RecyclerView(RuntimeEnvironment.getApplication());
        recyclerView.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        recyclerView.setAdapter(new Adapter());
        // Position 0, the header, is refused; positions 1 to 3 may move.
        callback = new SortableCallback(position -> position > 0);
        new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);
        // Measuring and laying out creates the row views, without which
        // findViewHolderForAdapterPosition has no holders to return.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 400, 800);
    }

    private Holder holder(int position) {
        return (Holder) recyclerView.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void movesTheItemsOfTheDraggedRow() {
        // Moving row 1 onto row 2 swaps a and b, leaving the header first.
        assertTrue(callback.onMove(recyclerView, holder(1), holder(2)));
        assertEquals(Arrays.asList("header", "b", "a", "c"), items);
    }

    @Test
    public void rowsTheCheckerRefusesStayInPlace() {
        // Zero flags mean the header cannot be dragged at all, and no other row may be dropped
        // over it.
        assertEquals(0, callback.getMovementFlags(recyclerView, holder(0)));
        assertFalse(callback.canDropOver(recyclerView, holder(1), holder(0)));
        assertTrue(callback.getMovementFlags(recyclerView, holder(1)) != 0);
    }

    @Test
    public void theDraggedRowHearsStartAndEnd() {
        Holder holder = holder(2);
        // A drag state reaching onSelectedChanged is passed on to the holder as onDragStart;
        // clearView later becomes onDragEnd.
        callback.onSelectedChanged(holder, ItemTouchHelper.ACTION_STATE_DRAG);
        assertEquals("start", holder.state);
        callback.clearView(recyclerView, holder);
        assertEquals("end", holder.state);
    }

    private class Adapter extends RecyclerView.Adapter<Holder> implements ItemMoveListener {
        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // A one-step move such as 1 to 2 is the same as swapping the two entries.
            Collections.swap(items, fromPosition, toPosition);
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(new TextView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static class Holder extends RecyclerView.ViewHolder implements DragListener {
        /**
         * Null until the callback reports a drag start.
         */
        String state;

        Holder(View itemView) {
            super(itemView);
        }

        @Override
        public void onDragStart() {
            state = "start";
        }

        @Override
        public void onDragEnd() {
            state = "end";
        }
    }
}
