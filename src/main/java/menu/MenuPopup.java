package menu;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import audio.effect.music.equalizer.musicplayer.R;

import app.constant.ThemeManager;
import app.skin.SkinColorHelper;
import app.theme.ColorTheme;
import app.util.DensityUtil;

import java.util.List;

/**
 * A popup menu: one row for each of createItems(); a tap on a row goes to onItemClick. By default
 * the menu opens over its anchor, right-aligned with it.
 */
public abstract class MenuPopup<T extends Activity> extends BasePopup<T> {

    public MenuPopup(T activity, boolean autoInit) {
        super(activity, autoInit);
    }

    protected abstract List<PopupItem> createItems();

    protected abstract void onItemClick(PopupItem item);

    @Override
    protected View createContentView() {
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        // The popup background is the night one only for the night theme.
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        boolean light = !theme.isNightTheme();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (PopupItem item : createItems()) {
            View row = inflater.inflate(R.layout.popup_menu_item, container, false);
            TextView title = row.findViewById(R.id.popup_item_title);
            title.setText(item.getTitleId());
            title.setTextColor(SkinColorHelper.getTextColor(light));
            TextView summary = row.findViewById(R.id.popup_item_summary);
            summary.setText(item.getSummary());
            summary.setTextColor(SkinColorHelper.getSecondaryTextColor(light));
            summary.setVisibility(item.getSummary() == null ? View.GONE : View.VISIBLE);
            ImageView arrow = row.findViewById(R.id.popup_item_arrow);
            arrow.setColorFilter(SkinColorHelper.getSecondaryTextColor(light));
            arrow.setVisibility(item.hasArrow() ? View.VISIBLE : View.GONE);
            row.setOnClickListener(v -> onItemClick(item));
            container.addView(row);
        }
        return container;
    }

    @Override
    protected int getPopupWidth() {
        return DensityUtil.dp2px(activity, 196);
    }

    protected int getGravity() {
        return Gravity.TOP | Gravity.RIGHT;
    }

    /**
     * {x, y} for showAtLocation with getGravity(): by default the anchor's top, with the menu's
     * right edge on the anchor's right edge.
     */
    protected int[] getLocation(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int screenWidth = anchor.getRootView().getWidth();
        location[0] = screenWidth - (location[0] + anchor.getWidth());
        return location;
    }

    @Override
    protected void performShow(View anchor) {
        int[] location = getLocation(anchor);
        popupWindow.showAtLocation(anchor, getGravity(), location[0], location[1]);
    }
}
