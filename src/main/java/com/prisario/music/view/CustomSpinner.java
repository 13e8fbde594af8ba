/*
 * Shows one entry of a string array as its text and, when tapped, opens a list popup of all
 * entries so another can be picked. selectedIndex links the two: refreshText reads it to set the
 * text, and the popup's onItemSelected writes it and then notifies the registered listener. The
 * value -1 marks free text set by setCustomText, which refreshText leaves in place. A tap does
 * nothing until an array has been supplied, and the view's Context must be a BaseActivity because
 * the popup is built from it.
 */
package com.prisario.music.view;

import app.util.DensityUtil;
import app.util.ListUtils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;

import menu.ListPopup;
import menu.SystemListFragment;

import app.theme.ColorTheme;

import app.res.DrawableLoader;

import java.util.ArrayList;
import java.util.List;

import util.MathUtil;

public class CustomSpinner extends AppCompatTextView implements View.OnClickListener {
    private String[] entries;
    private AdapterView.OnItemClickListener itemClickListener;
    private SpinnerPopup popup;
    /**
     * Starts at 0, so the first entry shows as soon as entries are set.
     */
    private int selectedIndex;
    /**
     * Stays null if the arrow drawable could not be loaded; it is wrapped so that setTextColor can
     * tint it through DrawableCompat.
     */
    private Drawable arrowDrawable;//箭头

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        Drawable sourceDrawable = DrawableLoader.getDrawable(getContext(), R.drawable.vector_arrow_drop_down);
        if (sourceDrawable != null) {
            arrowDrawable = DrawableCompat.wrap(sourceDrawable);
            setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
        }
    }

    /**
     * 刷新文字。
     */
    private void refreshText() {
        // Keeps custom text from being replaced when entries change later.
        if (selectedIndex == -1) return;
        // A null array, an index past the end, or a negative index other than -1 clears the text;
        // for example, index 3 on a 3-entry array.
        if (entries != null && selectedIndex >= 0 && selectedIndex < entries.length) {
            String text = entries[selectedIndex];
            setText(text);
        } else setText("");
    }

    /**
     * 获取选择的下标。
     */
    public int getSelection() {
        return selectedIndex;
    }

    @Override
    public void onClick(View v) {
        if (entries == null) {
            return;
        }
        // Each tap creates a new popup; the field keeps only the latest one so
        // onDetachedFromWindow can close it.
        popup = new SpinnerPopup((BaseActivity) getContext());
        popup.show(v);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closes a popup that is still open so it does not outlive the view's window.
        if (popup != null) {
            popup.dismiss();
        }
    }

    public void setCustomText(String text) {
        // getSelection returns -1 from here until setSelection is called.
        this.selectedIndex = -1;
        setText(text);
    }

    public void setEntries(String[] entries) {
        this.entries = entries;
        refreshText();
    }

    public void setEntriesResourceId(int resId) {
        setEntries(getContext().getResources().getStringArray(resId));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        itemClickListener = l;
    }

    public void setSelection(int index) {
        selectedIndex = index;
        refreshText();
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        if (arrowDrawable != null) {
            DrawableCompat.setTint(arrowDrawable, color);
            // Setting the compound drawable again makes the view show the newly tinted arrow.
            setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
        }
    }

    private class SpinnerPopup extends ListPopup<BaseActivity> {

        public SpinnerPopup(BaseActivity activity) {
            super(activity, true);
        }

        @Override
        protected int getItemHeight(Context context) {
            return DensityUtil.dp2px(context, 40);
        }

        @Override
        protected int getPopupWidth(List<SystemListFragment> items) {
            // The width is the widest title measured at 16sp plus 32dp, clamped to 168..240dp; at
            // density 2, a 100 px title gives 164 px, which is raised to the 336 px minimum.
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(DensityUtil.sp2px(activity, 16));
            float itemMaxWidth = 0;
            for (SystemListFragment item : items) {
                float itemWidth = paint.measureText(item.getTitle(activity));
                if (itemWidth > itemMaxWidth) {
                    itemMaxWidth = itemWidth;
                }
            }
            int minWidth = DensityUtil.dp2px(activity, 168);
            int maxWidth = DensityUtil.dp2px(activity, 240);
            int itemPadding = DensityUtil.dp2px(activity, 32);
            return MathUtil.clamp((int) (itemMaxWidth + itemPadding), minWidth, maxWidth);
        }

        @Override
        protected void onItemSelected(SystemListFragment item) {
            dismiss();
            // Picking the entry that is already selected only closes the popup and does not notify
            // the listener again.
            if (selectedIndex == item.getIndex()) {
                return;
            }
            selectedIndex = item.getIndex();
            refreshText();
            if (itemClickListener != null) {
                // There is no AdapterView or row view here, so both are passed as null and the
                // entry index is used as both position and id.
                itemClickListener.onItemClick(null, null, item.getIndex(), item.getIndex());
            }
        }

        @Override
        protected void onContentCreated(View content) {
            super.onContentCreated(content);
            int padding = DensityUtil.dp2px(activity, 8);
            container.setPadding(0, padding, 0, padding);
        }

        @Override
        protected void bindView(TextView holder, SystemListFragment item, ColorTheme theme) {
            holder.setText(item.getTitle(activity));
            holder.setTextColor(theme.getTextColor());
            holder.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        @Override
        protected int getPopupHeight(List<SystemListFragment> items) {
            // The list height is capped at 360dp of 40dp rows: nine rows total exactly 360dp and
            // still wrap their content, while ten or more scroll within the cap.
            int singleHeight = getItemHeight(activity);
            int screenHeight = DensityUtil.dp2px(activity, 360);
            if (singleHeight * ListUtils.size(items) > screenHeight) {
                return screenHeight;
            }
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        @Override
        protected List<SystemListFragment> createItems() {
            List<SystemListFragment> items = new ArrayList<>();
            // Each item's index is its position in entries, and onItemSelected stores that index
            // back into selectedIndex.
            for (int i = 0; i < entries.length; i++) {
                items.add(SystemListFragment.of(i).withTitle(entries[i]));
            }
            return items;
        }
    }
}
