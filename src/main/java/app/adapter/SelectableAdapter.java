/*
 * filter rebuilds items, the visible subset of allItems whose matches(keyword) is true, after
 * every change of mode, keyword or data; subclasses bind from items. A selection outlives a
 * keyword change because filter reuses the same wrapper objects from allItems. After each filter
 * and each toggle, the listener hears how many selected items are visible, not how many are
 * selected in all.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import music.list.MusicItem;
import music.list.MusicListItem;
import music.list.MusicSetItem;

/**
 * A list to pick folders (mode 0) or songs (mode 1) from. Only the items matching the keyword are
 * shown; the selection is kept while the keyword changes and cleared when the mode or the items
 * change.
 */
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private int mode;
    private String keyword = "";
    private final List<MusicListItem> allItems = new ArrayList<>();
    protected final List<MusicListItem> items = new ArrayList<>();
    private final Set<MusicListItem> selectedItems = new LinkedHashSet<>();
    private SelectionListener selectionListener;

    public int getMode() {
        return mode;
    }

    /**
     * Switches between folders (0) and songs (1); the items of the new mode are set afterwards.
     */
    public void setMode(int mode, String keyword) {
        this.mode = mode;
        this.keyword = keyword;
        // The old mode's items are dropped, so the list is empty until setFolders or setMusics
        // fills it.
        allItems.clear();
        selectedItems.clear();
        filter();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        filter();
    }

    public void setFolders(List<MusicSet> sets) {
        allItems.clear();
        for (MusicSet set : sets) {
            // Fresh wrappers each time; the selection is cleared below anyway.
            allItems.add(new MusicSetItem(set));
        }
        selectedItems.clear();
        filter();
    }

    public void setMusics(List<Music> musics) {
        allItems.clear();
        for (Music music : musics) {
            allItems.add(new MusicItem(music));
        }
        selectedItems.clear();
        filter();
    }

    private void filter() {
        items.clear();
        for (MusicListItem item : allItems) {
            if (item.matches(keyword)) {
                items.add(item);
            }
        }
        // filter always rebinds every row, and the count is reported from the new visible list.
        notifyDataSetChanged();
        notifySelection();
    }

    /**
     * The selected items among those shown now.
     */
    public List<MusicListItem> getSelectedItems() {
        // Walks items, not the set, so the result is in list order and skips selected items the
        // keyword hides. Example: with three selected and one hidden, it returns two; clearing the
        // keyword brings back three.
        List<MusicListItem> list = new ArrayList<>();
        for (MusicListItem item : items) {
            if (selectedItems.contains(item)) {
                list.add(item);
            }
        }
        return list;
    }

    protected boolean isSelected(MusicListItem item) {
        return selectedItems.contains(item);
    }

    protected void toggleSelected(int position) {
        MusicListItem item = items.get(position);
        if (!selectedItems.remove(item)) {
            selectedItems.add(item);
        }
        // Rebinds only the tapped row.
        notifyItemChanged(position);
        notifySelection();
    }

    public void setOnSelectionChangedListener(SelectionListener listener) {
        this.selectionListener = listener;
        // Called at once so a new listener gets the current count.
        notifySelection();
    }

    private void notifySelection() {
        if (selectionListener != null) {
            selectionListener.onCountChanged(getSelectedItems().size());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
