package app.recycler;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A gap of the given size between the items of a list, along its orientation (0 horizontal, 1
 * vertical, as RecyclerView's constants).
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int size;

    private DividerDecoration(int orientation, int size) {
        this.orientation = orientation;
        this.size = size;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) <= 0) {
            outRect.setEmpty();
        } else if (orientation == RecyclerView.HORIZONTAL) {
            outRect.set(size, 0, 0, 0);
        } else {
            outRect.set(0, size, 0, 0);
        }
    }

    public static class Builder {
        private int orientation = RecyclerView.VERTICAL;
        private int size;

        public Builder(Context context) {
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        public DividerDecoration build() {
            return new DividerDecoration(orientation, size);
        }
    }
}
