/*
 * Builds the popup content as a divider-less ListView in code, with one recycled TextView row per
 * item. init first asks the subclass for the items and then lets BasePopup build the window; that
 * step calls createContentView and getPopupWidth, which both read items. After that it sets the
 * height from getPopupHeight and calls onContentCreated.
 */
package menu;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.constant.ThemeManager;
import app.skin.SkinColorHelper;
import app.theme.ColorTheme;
import app.util.DensityUtil;

import java.util.List;

/**
 * A popup list of createItems(), one text row each; a tap on a row goes to onItemSelected.
 */
public abstract class ListPopup<T extends Activity> extends BasePopup<T> {
    protected ListView container;
    /**
     * This field has no initializer, so a value set by init during the BasePopup constructor
     * (autoInit true) is not reset when this class's field initialization runs afterwards.
     */
    private List<SystemListFragment> items;

    public ListPopup(T activity, boolean autoInit) {
        super(activity, autoInit);
    }

    protected abstract List<SystemListFragment> createItems();

    protected abstract void onItemSelected(SystemListFragment item);

    @Override
    protected void init() {
        // This must come before super.init, because the adapter and getPopupWidth(items) read this
        // list while the window is built.
        items = createItems();
        super.init();
        // BasePopup always creates the window with wrap-content height, so the subclass's height
        // is applied here, afterwards.
        popupWindow.setHeight(getPopupHeight(items));
        onContentCreated(container);
    }

    @Override
    protected View createContentView() {
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        container = new ListView(activity);
        container.setDivider(null);
        container.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Only a newly created row gets its layout params, gravity and padding; a recycled
                // convertView keeps those and is only rebound.
                TextView row = (TextView) convertView;
                if (row == null) {
                    row = new TextView(activity);
                    // A ListView child needs AbsListView.LayoutParams, and its fixed height comes
                    // from getItemHeight, which is 48dp by default.
                    row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getItemHeight(activity)));
                    row.setGravity(android.view.Gravity.CENTER_VERTICAL);
                    int padding = DensityUtil.dp2px(activity, 16);
                    row.setPadding(padding, 0, padding, 0);
                }
                // theme was read once when the content was built, so rows keep that theme's
                // colours for the life of this popup.
                bindView(row, items.get(position), theme);
                return row;
            }
        });
        // The list has no header, so the click position indexes items directly.
        container.setOnItemClickListener((parent, view, position, id) -> onItemSelected(items.get(position)));
        return container;
    }

    /**
     * Called once the list and the window exist.
     */
    protected void onContentCreated(View content) {
    }

    protected void bindView(TextView holder, SystemListFragment item, ColorTheme theme) {
        holder.setText(item.getTitle(activity));
        holder.setTextColor(SkinColorHelper.getTextColor(!theme.isNightTheme()));
    }

    protected int getItemHeight(Context context) {
        return DensityUtil.dp2px(context, 48);
    }

    @Override
    protected int getPopupWidth() {
        return getPopupWidth(items);
    }

    protected int getPopupWidth(List<SystemListFragment> items) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int getPopupHeight(List<SystemListFragment> items) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
