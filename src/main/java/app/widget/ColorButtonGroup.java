package app.widget;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice buttons: the views in a layout that carry one tag, in layout order. A tap asks the
 * listener, and a true answer selects the button.
 */
public class ColorButtonGroup {

    private final List<View> buttons = new ArrayList<>();
    private OnSelectListener listener;

    public void setButtonTag(ViewGroup layout, Object tag) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (tag.equals(child.getTag())) {
                int index = buttons.size();
                buttons.add(child);
                child.setOnClickListener(v -> {
                    if (listener != null && listener.onSelect(v, index)) {
                        select(index);
                    }
                });
            } else if (child instanceof ViewGroup) {
                setButtonTag((ViewGroup) child, tag);
            }
        }
    }

    public void select(int index) {
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setSelected(i == index);
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public interface OnSelectListener {
        boolean onSelect(View view, int index);
    }
}
