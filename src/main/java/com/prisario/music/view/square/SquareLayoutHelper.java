package com.prisario.music.view.square;

import android.view.View;

/**
 * Measuring rules for views whose height follows their width (or the reverse) by a ratio.
 */
public class SquareLayoutHelper {

    public interface SquareMeasureCallback {
        /**
         * The width and height measure specs for a view whose parent offers these sizes.
         */
        int[] measure(int parentMeasuredWidth, int parentMeasuredHeight);
    }

    /**
     * Type 0: the height is the width times ratio; any other type: the width is the height times
     * ratio.
     */
    public static SquareMeasureCallback create(final int type, final float ratio) {
        return new SquareMeasureCallback() {
            @Override
            public int[] measure(int parentMeasuredWidth, int parentMeasuredHeight) {
                int width = type == 0 ? parentMeasuredWidth : (int) (parentMeasuredHeight * ratio);
                int height = type == 0 ? (int) (parentMeasuredWidth * ratio) : parentMeasuredHeight;
                return new int[]{View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)};
            }
        };
    }
}
