/*
 * Builds a single-choice dialog's content from a DialogView: a vertical layout padded from the
 * params, an optional 56dp title row, then a ListView of 48dp text rows. The adapter reads
 * params.items and params.checkedIndex each time a row is bound. Taps are passed on to
 * params.itemClickListener. show() reuses the dialog already stored in INSTANCES under
 * params.getKey(activity) and builds a new one only when that lookup finds nothing.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.util.DensityUtil;
import app.util.ListUtils;

import java.util.List;

/**
 * Single-choice list dialog: an optional title over the items of a DialogView; the checked row is
 * drawn in accentColor (with checkIcon, when given, in its selected state). A tap goes to
 * itemClickListener, which decides when to close the dialog.
 */
public class ListDialogBuilder extends BaseDialog {

    public ListDialogBuilder(Context context, DialogView params) {
        super(context, params);
    }

    public static class DialogView extends DialogParams {
        public String title;
        public List<String> items;
        /**
         * The default of -1 matches no adapter position, so no row is drawn as checked.
         */
        public int checkedIndex = -1;
        public int checkIcon;
        /**
         * When this is 0, the checked row keeps textColor and shows its state only through the
         * selected icon.
         */
        public int accentColor;
        public int textColor = 0xFF3B3B3B;
        public AdapterView.OnItemClickListener itemClickListener;
    }

    /**
     * Does nothing for a finishing activity; the dialog already shown for the same params is
     * shown again instead of a second one.
     */
    public static void show(Activity activity, DialogView params) {
        if (activity.isFinishing())
            return;
        BaseDialog dialog = INSTANCES.get(params.getKey(activity));
        if (dialog == null) {
            dialog = new ListDialogBuilder(activity, params);
        }
        dialog.show();
    }

    @Override
    protected View createContentView(Context context, DialogParams dialogParams) {
        DialogView params = (DialogView) dialogParams;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(params.paddingLeft, params.paddingTop, params.paddingRight, params.paddingBottom);
        // This one 20dp inset is shared by the title and every row, so their text lines up on both
        // sides.
        int padding = DensityUtil.dp2px(context, 20);
        if (params.title != null) {
            TextView titleText = new TextView(context);
            titleText.setText(params.title);
            titleText.setTextColor(params.textColor);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleText.setGravity(Gravity.CENTER_VERTICAL);
            titleText.setPadding(padding, 0, padding, 0);
            layout.addView(titleText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(context, 56)));
        }
        ListView listView = new ListView(context);
        listView.setDivider(null);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return ListUtils.size(params.items);
            }

            @Override
            public Object getItem(int position) {
                return params.items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so size, gravity and icon are set only when a row is first
                // created. Text, color and selected state are set again on every bind.
                TextView row = (TextView) convertView;
                if (row == null) {
                    row = new TextView(context);
                    row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(context, 48)));
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    row.setPadding(padding, 0, padding, 0);
                    // A checkIcon of 0 leaves the end drawable empty.
                    row.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, params.checkIcon, 0);
                }
                boolean checked = position == params.checkedIndex;
                row.setText(params.items.get(position));
                // For example, with checkedIndex 2 and accentColor 0xFF00AA00, row 2 is drawn
                // green and every other row uses textColor. With accentColor 0, every row uses
                // textColor.
                row.setTextColor(checked && params.accentColor != 0 ? params.accentColor : params.textColor);
                row.setSelected(checked);
                return row;
            }
        });
        // The listener is read at tap time, so it can be assigned after the view is built. A null
        // listener makes taps do nothing.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (params.itemClickListener != null) {
                params.itemClickListener.onItemClick(parent, view, position, id);
            }
        });
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }
}
