package com.prisario.music.view.recycle;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.LogUtil;

/**
 * A LinearLayoutManager for lists whose data is changed while a layout is pending (drag reorder,
 * queue edits): RecyclerView's "Inconsistency detected" IndexOutOfBoundsException during such a
 * layout is caught, and the next layout pass lays the rows out again from the current data.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtil.error("WrapContentLinearLayoutManager", e);
        }
    }
}
