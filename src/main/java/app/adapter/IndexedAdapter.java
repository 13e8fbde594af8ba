/*
 * Base adapter that maps the scroll position to a fraction of the scrollable range and back, using
 * one height per view type supplied by subclasses. On attach, and on each data change the observer
 * forwards, recalculate builds an OffsetCalculator for the RecyclerView's layout manager and runs
 * compute. compute stores the top offset of each position and the total content height.
 * getScrollFraction and setScrollFraction delegate to that calculator and return 0 or do nothing
 * while there is none. The OffsetListener is handed each new calculator. Layout managers other
 * than the linear and grid kinds get no calculator.
 */
package app.adapter;

import android.util.SparseIntArray;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 根据各条目高度计算滚动比例，并支持按比例滚动
 */
public abstract class IndexedAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Inserts and removals reach onChanged through ItemChangeForwarder, so each of them, like
     * notifyDataSetChanged, rebuilds the offsets.
     */
    private final RecyclerView.AdapterDataObserver observer = new ItemChangeForwarder() {
        @Override
        public void onChanged() {
            IndexedAdapter.this.recalculate();
        }
    };
    private OffsetListener listener;
    private OffsetCalculator offsetCalculator;
    private RecyclerView recyclerView;

    /**
     * 返回该 viewType 条目的高度
     */
    protected abstract int getViewTypeHeight(int viewType);

    public float getScrollFraction() {
        return offsetCalculator == null ? 0f : offsetCalculator.getScrollFraction();
    }

    /**
     * Drops the old calculator first, so while detached or with an unsupported layout manager,
     * offsetCalculator ends up null and getScrollFraction returns 0.
     */
    private void recalculate() {
        if (this.offsetCalculator != null) {
            this.offsetCalculator = null;
        }
        if (this.recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            OffsetCalculator offsetCalculator;


            // GridLayoutManager is tested first because it extends LinearLayoutManager and would
            // otherwise match the linear branch.
            if (layoutManager instanceof GridLayoutManager) {
                offsetCalculator = new GridOffsetCalculator(this.recyclerView, (GridLayoutManager) layoutManager, this);
            } else if (layoutManager instanceof LinearLayoutManager) {
                offsetCalculator = new LinearOffsetCalculator(this.recyclerView, (LinearLayoutManager) layoutManager, this);
            } else {
                return;
            }

            this.offsetCalculator = offsetCalculator;
            // The calculator is stored before compute runs, and the listener is told only after
            // compute has filled offsets and totalHeight.
            offsetCalculator.compute();
            if (this.listener != null) {
                this.listener.onOffsetCalculated(offsetCalculator);
            }
        }
    }

    /**
     * Recomputes only when a calculator already exists, so nothing is computed while detached or
     * after recalculate found no supported layout manager.
     */
    public void refresh() {
        if (this.recyclerView != null && this.offsetCalculator != null) {
            this.recalculate();
        }
    }

    public void setScrollFraction(float fraction) {
        if (this.offsetCalculator != null) {
            this.offsetCalculator.scrollTo(fraction);
        }
    }

    /**
     * A listener set after the offsets were computed gets the current calculator at once instead
     * of waiting for the next data change.
     */
    public void setListener(OffsetListener listener) {
        this.listener = listener;
        if (this.listener != null) {
            OffsetCalculator calculator = this.offsetCalculator;
            if (calculator != null) {
                this.listener.onOffsetCalculated(calculator);
            }
        }
    }

    /**
     * Adapter 与 RecyclerView 进行绑定的时候，重新计算
     */
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.registerAdapterDataObserver(this.observer);
        // recyclerView has to be set before recalculate, which does nothing while it is null.
        this.recyclerView = recyclerView;
        this.recalculate();
    }

    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Paired with the register call in onAttachedToRecyclerView, so data changes after
        // detaching no longer trigger recalculation.
        this.unregisterAdapterDataObserver(this.observer);
        this.recyclerView = null;
    }

    public interface OffsetListener {
        void onOffsetCalculated(OffsetCalculator calculator);
    }

    /**
     * 网格布局
     */
    private static class GridOffsetCalculator extends OffsetCalculator {
        private final int spanCount;
        private final GridLayoutManager.SpanSizeLookup spanSizeLookup;
        /**
         * Spans already taken in the current row during compute; it starts at 0 for each new
         * calculator.
         */
        private int spanUsed;

        public GridOffsetCalculator(RecyclerView recyclerView, GridLayoutManager layoutManager, IndexedAdapter<?> adapter) {
            super(recyclerView, layoutManager, adapter);
            this.spanCount = layoutManager.getSpanCount();
            this.spanSizeLookup = layoutManager.getSpanSizeLookup();
        }

        /**
         * 当前行放不下时换行，换行后的条目偏移为累加后的高度；最后一行的高度在最后一个条目时补上
         */
        public void accumulate(int position, int viewType, int itemCount, int height) {
            GridLayoutManager.SpanSizeLookup lookup = this.spanSizeLookup;
            int spanSize = lookup == null ? 1 : lookup.getSpanSize(position);
            int used = this.spanUsed;
            int count = this.spanCount;
            int newUsed = used + spanSize;
            int offset;
            // Worked case with spanCount 3, span size 1 and height 100 for five items: positions 0
            // to 2 fit, get offset 0, and spanUsed reaches 3. Position 3 gives newUsed 4, so the
            // row wraps, spanUsed becomes 1, and offset and totalHeight become 100. Position 4
            // gets offset 100.
            if (newUsed > count) {
                this.spanUsed = spanSize;
                offset = this.totalHeight + height;
                this.offsets[position] = offset;
                this.totalHeight = offset;
            } else {
                this.spanUsed += spanSize;
                offset = this.totalHeight;
                this.offsets[position] = offset;
            }

            // In the case above this takes totalHeight from 100 to 200 after position 4. The
            // height added here or at a wrap is the height of the item being placed at that
            // moment.
            if (position == itemCount - 1 && this.spanUsed > 0) {
                offset = this.totalHeight + height;
                this.totalHeight = offset;
            }

        }
    }

    /**
     * 线性的
     */
    private static class LinearOffsetCalculator extends OffsetCalculator {
        public LinearOffsetCalculator(RecyclerView recyclerView, LinearLayoutManager layoutManager, IndexedAdapter<?> adapter) {
            super(recyclerView, layoutManager, adapter);
        }

        /**
         * Each offset is the sum of the heights before it: heights 50, 50, 80 give offsets 0, 50,
         * 100 and totalHeight 180.
         */
        protected void accumulate(int position, int viewType, int itemCount, int height) {
            int offset = this.totalHeight;
            this.offsets[position] = offset;
            this.totalHeight = offset + height;
        }


    }


    public abstract static class OffsetCalculator {
        protected final RecyclerView recyclerView;
        protected final LinearLayoutManager layoutManager;
        protected final IndexedAdapter<?> adapter;
        /**
         * Top of each adapter position from the start of the content, filled by compute; null
         * until compute has run.
         */
        protected int[] offsets;
        protected int totalHeight;

        public OffsetCalculator(RecyclerView recyclerView, LinearLayoutManager layoutManager, IndexedAdapter<?> adapter) {
            this.recyclerView = recyclerView;
            this.layoutManager = layoutManager;
            this.adapter = adapter;
        }

        protected abstract void accumulate(int position, int viewType, int itemCount, int height);

        /**
         * 计算当前滚动位置占可滚动范围的比例
         */
        public float getScrollFraction() {
            // The result is 0 when offsets are missing, the view has no height yet, or the content
            // is not taller than the view.
            if (offsets == null) return 0f;
            recyclerView.setPadding(0, 0, 0, 0);
            int viewHeight = recyclerView.getHeight();
            if (viewHeight != 0) {
                if (this.totalHeight > viewHeight) {
                    float fraction = 0f;
                    int firstVisible = layoutManager.findFirstVisibleItemPosition();

                    if (firstVisible >= 0 && firstVisible < offsets.length) {
                        // 计算目标位置的偏移（不计算顶部的 padding）
                        int offset = offsets[firstVisible];
                        // Child 0 is taken as the view of the first visible position; its top is 0
                        // or negative when partly scrolled off, so subtracting it adds the hidden
                        // part.
                        View v = this.layoutManager.getChildAt(0);
                        if (v != null) {
                            int top = v.getTop();
                            offset -= top;
                        }
                        // For totalHeight 1000, view height 400, first visible offset 300 and
                        // child top -20, the offset is 320 and the fraction 320 / 600, about 0.53.
                        fraction = (float) offset / (this.totalHeight - viewHeight);
                    }
                    return fraction;
                }
            }

            return 0f;
        }

        // 获取 item 的所有高度
        public int getTotalHeight() {
            return this.totalHeight;
        }

        /**
         * Reallocates offsets for the current item count, so an empty adapter gives an empty array
         * and totalHeight 0.
         */
        final void compute() {
            int itemCount = this.adapter.getItemCount();
            this.offsets = new int[itemCount];
            this.totalHeight = 0;
            // Caches heights by view type, so getViewTypeHeight is asked once per type per compute
            // however many rows share it.
            SparseIntArray heightCache = new SparseIntArray();

            // 遍历所有数据
            for (int i = 0; i < itemCount; i++) {
                int viewType = this.adapter.getItemViewType(i);
                int index = heightCache.indexOfKey(viewType);
                int height;
                if (index >= 0) {
                    height = heightCache.valueAt(index);
                } else {
                    height = this.adapter.getViewTypeHeight(viewType);
                    heightCache.put(viewType, height);
                }
                this.accumulate(i, viewType, itemCount, height);
            }
        }

        public void scrollTo(float fraction) {
            if (this.offsets != null) {
                int viewHeight = this.recyclerView.getHeight();
                if (viewHeight != 0) {
                    if (this.totalHeight > viewHeight) {
                        // Inverse of getScrollFraction: with totalHeight 1000 and view height 400,
                        // fraction 0.5 gives target 300.
                        int target = (int) (fraction * (float) (this.totalHeight - viewHeight));
                        int firstHighestOffset = -1;
                        int i;
                        for (i = 0; i < offsets.length; i++) {
                            if (offsets[i] >= target) {
                                firstHighestOffset = i;
                                break;
                            }
                        }

                        // A target beyond every offset falls back to the last position.
                        if (firstHighestOffset == -1) {
                            firstHighestOffset = offsets.length - 1;
                        }

                        // The offset passed is the gap between that position's top and the target;
                        // for target 250 and offsets 0, 100, 200, 300 the position is 3 and the
                        // offset 50.
                        this.layoutManager.scrollToPositionWithOffset(firstHighestOffset, Math.abs(offsets[firstHighestOffset] - target));
                    }
                }
            }
        }
    }
}
