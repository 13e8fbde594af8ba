/*
 * Lays a RecyclerView out as sections, each a header row followed by that section's item rows, and
 * maps flat adapter positions back to section and index pairs. Subclasses supply the counts, view
 * holders and binding; view type 1 marks headers and 2 marks items in both creation and binding.
 * Lookups and the total count are cached in one SparseArray, so any change to counts must call
 * clearCache or refresh before the list is notified.
 */
package music.list;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.constant.ThemeManager;

import java.util.List;

public abstract class SectionedAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final SparseArray<int[]> sectionCache = new SparseArray<>();

    protected void clearCache() {
        sectionCache.clear();
    }

    // Maps an adapter position to {section, index in section}; the index is -1 for a section header.
    protected int[] locate(int globalPosition) {
        // Results are kept per position until clearCache runs. Example with item counts 2 and 3,
        // where positions 0 and 3 are headers: for position 4 the first pass gives index 4 - 0 - 1
        // = 3, which is not below 2, so currentLocation becomes 3. The second pass gives 4 - 3 - 1
        // = 0, returning {1, 0}.
        int[] indexes = sectionCache.get(globalPosition);
        if (indexes == null) {
            indexes = new int[2];
            int currentLocation = 0;
            int sectionCount = this.getSectionCount();

            for(int i = 0; i < sectionCount; ++i) {
                if (globalPosition == currentLocation) {
                    indexes[0] = i;
                    indexes[1] = -1;
                    break;
                }

                int sectionItemCount = this.getSectionItemCount(i);
                int indexInSection = globalPosition - currentLocation - 1;
                if (indexInSection < sectionItemCount) {
                    indexes[0] = i;
                    indexes[1] = indexInSection;
                    break;
                }

                currentLocation += sectionItemCount + 1;
            }

            // A position past the last row leaves the array at {0, 0}.
            sectionCache.put(globalPosition, indexes);
            return indexes;
        } else {
            return indexes;
        }

    }

    /**
     * Returns the position of a section's header, adding one header plus the item count for each
     * earlier section; with item counts 2 and 3, section 1 starts at 1 + 2 = 3.
     */
    protected int getSectionStart(int sectionIndex) {
        int result = 0;
        int sectionCount = this.getSectionCount();

        for(int i = 0; i < sectionCount; ++i) {
            if (i < sectionIndex) {
                ++result;
                result += this.getSectionItemCount(i);
            }
        }

        return result;
    }

    public abstract int getSectionItemCount(int sectionIndex);

    public abstract int getSectionCount();

    @Override
    public int getItemCount() {
        // The total count is cached under the key -10.
        int[] count = sectionCache.get(-10);
        // The key -10 cannot collide with adapter positions, which are never negative.
        if(count == null) {
            int sectionCount = this.getSectionCount();
            int itemCount = 0;
            for(int i = 0; i < sectionCount; ++i) {
                itemCount += this.getSectionItemCount(i);
            }
            count = new int[2];
            // Adds one header per section to all item counts; only count[0] is read.
            count[0] = sectionCount + itemCount;
            sectionCache.put(-10, count);
        }
        return count[0];
    }

    @Override
    public int getItemViewType(int position) {
        int[] indexes = locate(position);
        if (indexes[1] == -1) {
            return 1;
        } else {
            return 2;
        }
    }


    public abstract void onBindItem(VH viewHolder, int section, int position, List<Object> payloads);

    public abstract void onBindHeader(VH viewHolder, int section, List<Object> payloads);

    public abstract VH createItemViewHolder(ViewGroup parent);

    public abstract VH createHeaderViewHolder(ViewGroup parent);

    public void refresh() {
        // The cache must go before notifyDataSetChanged so the recount and the rebinds see the
        // current section data.
        clearCache();
        this.notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(VH holder, int position) {
        ThemeManager.getInstance().applyTheme(holder.itemView);
        int[] index = locate(position);
        int itemViewType = holder.getItemViewType();
        // Branches on the holder's own view type, set by getItemViewType when the holder was
        // created.
        if (itemViewType == 1) {
            // The plain bind hands null as the payload list.
            onBindHeader(holder,index[0],null);
        } else {
            onBindItem(holder,index[0],index[1],null);
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position,List<Object> payloads) {
        ThemeManager.getInstance().applyTheme(holder.itemView);
        int[] index = locate(position);
        int itemViewType = holder.getItemViewType();
        if (itemViewType == 1) {
            onBindHeader(holder,index[0],payloads);
        } else {
            onBindItem(holder,index[0],index[1],payloads);
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 1) {
            return createHeaderViewHolder(parent);
        } else {
            return createItemViewHolder(parent);
        }
    }


}
