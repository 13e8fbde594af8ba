/*
 * Makes the TextViews inside this layout act as a radio group that can also be cleared. After
 * inflation, every TextView at any depth is collected in depth-first child order and gets this
 * view as its click listener, so a view's position in that list is the index that gets reported.
 * Clicking an unselected view selects only that view; clicking the selected view deselects it and
 * reports -1.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EqualizerSingleGroup extends LinearLayout implements View.OnClickListener {
    /**
     * -1 means nothing is selected.
     */
    private int selectedIndex = -1;
    private final List<View> textViews = new ArrayList<>();
    private OnSingleSelectListener listener;

    public interface OnSingleSelectListener {
        void onSingleSelect(ViewGroup group, View view, int which);
    }

    public EqualizerSingleGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void collectTextViews(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                collectTextViews((ViewGroup) view);
            } else if (view instanceof TextView) {
                // Only views present at inflation are tracked; TextViews added later are neither
                // listened to nor counted.
                view.setOnClickListener(this);
                textViews.add(view);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.isSelected()) {
            v.setSelected(false);
            selectedIndex = -1;
        } else {
            for (int i = 0; i < textViews.size(); i++) {
                View view = textViews.get(i);
                view.setSelected(view == v);
                if (view.isSelected()) {
                    selectedIndex = i;
                }
            }
        }
        if (listener != null) {
            // The listener runs on every click, including deselection, and then receives -1 as
            // which.
            listener.onSingleSelect(this, v, selectedIndex);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textViews.clear();
        collectTextViews(this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < textViews.size(); i++) {
            View view = textViews.get(i);
            view.setEnabled(enabled);
        }
    }

    public void setOnSingleSelectListener(OnSingleSelectListener singleSelectListener) {
        this.listener = singleSelectListener;
    }

    public void setSelectIndex(int index) {
        // Views are updated only when the index changes, and the listener is never called; an
        // index outside the list, such as -1, leaves every view unselected.
        if (selectedIndex != index) {
            selectedIndex = index;
            for (int i = 0; i < textViews.size(); i++) {
                View view = textViews.get(i);
                view.setSelected(index == i);
            }
        }
    }
}
