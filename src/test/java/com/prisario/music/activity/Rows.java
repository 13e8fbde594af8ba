package com.prisario.music.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The row views of a list, laid out as on a phone screen so they can be clicked.
 */
public class Rows {

    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
