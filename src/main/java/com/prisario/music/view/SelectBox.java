/*
 * An image view that flips its selected state on each tap and tells one listener whether a change
 * came from a tap (fromUser true) or from code calling setSelected (fromUser false).
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class SelectBox extends AppCompatImageView implements View.OnClickListener {

    private SelectChangedListener listener;

    public SelectBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public SelectChangedListener getOnSelectChangedListener() {
        return this.listener;
    }

    @Override
    public void onClick(View v) {
        // super.setSelected does not notify, so the call below notifies once
        // with fromUser true for each tap.
        super.setSelected(!isSelected());
        if (listener != null) {
            // isSelected is read after the flip, so the listener gets the new state.
            listener.onSelectChanged(this, true, isSelected());
        }
    }

    public void setOnSelectChangedListener(SelectChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        // Every programmatic call notifies, even without a change; for example, setSelected(true)
        // on a box already selected still reports selected true.
        super.setSelected(selected);
        if (listener != null) {
            listener.onSelectChanged(this, false, isSelected());
        }
    }

    public interface SelectChangedListener {
        void onSelectChanged(SelectBox selectBox, boolean fromUser, boolean selected);
    }
}
