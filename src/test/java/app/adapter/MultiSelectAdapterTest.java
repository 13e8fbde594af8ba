/*
 * Exercises the multi-select adapter through a small string adapter inside a 400 by 800
 * RecyclerView. setUp fills the adapter with three fruit names, attaches it and lays it out, so
 * view holders exist. Clicks go through the row views, and each click is followed by a fresh
 * layout so the rows rebind. A listener records every selected count the adapter reports, and the
 * tests read the newest entry.
 */
package app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The selection lists rest on: a row click checks or unchecks its item and reports the count, and
 * the checks belong to the items, so they survive filtering the list.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiSelectAdapterTest {

    private NameAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Every count the adapter reports, in order, with the newest last.
     */
    private final List<Integer> counts = new ArrayList<>();

    @Before
    public void setUp() {
        adapter = new NameAdapter(LayoutInflater.from(RuntimeEnvironment.getApplication()));
        // Each report is appended, so the last element is the current count.
        adapter.setSelectionListener(counts::add);
        adapter.setAllItems(Arrays.asList("apple", "banana", "cherry"));
        recyclerView = new RecyclerView(RuntimeEnvironment.getApplication());
        recyclerView.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        recyclerView.setAdapter(adapter);
        layout();
    }

    /**
     * The exact 400 by 800 specs leave room for all three 40-pixel rows, so every position gets a
     * holder.
     */
    private void layout() {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 400, 800);
    }

    private void clickRow(int position) {
        recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Laying out again rebinds the rows, so the row view's selected state shows the new check.
        layout();
    }

    @Test
    public void clickTogglesTheItemAndReportsTheCount() {
        clickRow(1);
        assertTrue(adapter.isChecked("banana"));
        assertTrue(recyclerView.findViewHolderForAdapterPosition(1).itemView.isSelected());
        // One checked item out of three gives a count of 1. The second click below brings it back
        // to 0.
        assertEquals(Integer.valueOf(1), counts.get(counts.size() - 1));

        clickRow(1);
        assertFalse(adapter.isChecked("banana"));
        assertEquals(Integer.valueOf(0), counts.get(counts.size() - 1));
    }

    @Test
    public void filteringShowsMatchesAndKeepsTheChecks() {
        clickRow(0);
        // "an" matches only banana by substring. apple is hidden but stays checked.
        adapter.setFilterText("an");
        assertEquals(Arrays.asList("banana"), adapter.getItems());
        assertTrue(adapter.isChecked("apple"));

        // a filter set before the list arrives applies to it
        adapter.setAllItems(Arrays.asList("mango", "kiwi"));
        // Of mango and kiwi, only mango contains "an".
        assertEquals(Arrays.asList("mango"), adapter.getItems());
        adapter.setFilterText(null);
        // A null filter shows the whole list again, both items.
        assertEquals(2, adapter.getItemCount());
    }

    /**
     * Minimal adapter: substring filter, fixed row height and a bare TextView per row.
     */
    static class NameAdapter extends MultiSelectAdapter<String, NameHolder> {
        NameAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public boolean matchesFilter(String item, String text) {
            // Plain case-sensitive substring test.
            return item.contains(text);
        }

        @Override
        protected int getViewTypeHeight(int viewType) {
            // Every row is 40 pixels tall, whatever its view type.
            return 40;
        }

        @Override
        public NameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NameHolder(this, new TextView(parent.getContext()));
        }
    }

    /**
     * Binds a name as the row's text and shows the item's check as the view's selected state.
     */
    static class NameHolder extends BaseListAdapter.ItemHolder<String> {
        NameHolder(NameAdapter adapter, View itemView) {
            super(adapter, itemView);
        }

        @Override
        public void bindItem(String item) {
            ((TextView) itemView).setText(item);
        }

        @Override
        public void refreshState() {
            NameAdapter adapter = getAdapter();
            // Reads the check from the adapter by item rather than by position, so a row shows the
            // right state after filtering moves it.
            itemView.setSelected(adapter.isChecked(item));
        }
    }
}
