/*
 * Builds a themed bottom sheet that lists menu items in a vertical RecyclerView and sends each tap
 * to onMenuItemClick. setupRecyclerView gets the items from getMenuItems and hands them to
 * MenuAdapter. MenuAdapter has a single holder type that inflates one row layout, fixes the row
 * height when getItemContentHeight returns a positive value, and applies the theme through this
 * dialog. Theming works by string key in applyThemeToView, which colours titles, dividers, rows
 * and selection boxes and passes unknown keys to the parent class. Once the view exists, the
 * dialog is given the player's current track, and the sheet opens collapsed at a peek height taken
 * from the screen size.
 */
package app.base;

import app.util.DensityUtil;
import app.util.DrawableUtils;
import app.util.ColorUtil;
import app.util.ListUtils;
import app.util.ScreenUtils;
import app.util.ViewUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.musicutil.AudioController;

import audio.effect.music.equalizer.musicplayer.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Arrays;
import java.util.List;

import app.theme.ColorTheme;
import app.constant.ThemeManager;

/**
 * 底部菜单
 */
public abstract class BottomMenuDialog extends BaseBottomSheetDialog {

    /**
     * Hook for a fixed row content height in pixels. The default 0 keeps the layout's own height,
     * and MenuItemHolder applies only values above zero.
     */
    protected int getItemContentHeight(Context context) {
        return 0;
    }

    /**
     * Final, so every subclass uses the bottom-dialog colour of whichever theme is current at the
     * time of the call.
     */
    @Override
    public final int getThemeColor() {
        return ThemeManager.getInstance().getTheme().getBottomDialogColor();
    }

    /**
     * Compares the key with a fixed set of strings, styles the view and returns true when it
     * handles the key; any other key goes to the parent class. Branches that cast without
     * checking, such as dialogItemImage and dialogItemText, need the tagged view to be an
     * ImageView or TextView, or the cast throws.
     */
    @Override
    public boolean applyThemeToView(ColorTheme theme, Object item, View view) {
        if ("bottomTitleRightIcon".equals(item)) {
            // The tint switches by selected state between two fixed colours, and the unselected
            // colour depends on light or dark theme. A circular press selector becomes the
            // background.
            androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createSelectedStateList(theme.isLightTheme() ? 0x4D000000 : -2130706433, -42406));
            ViewUtils.setBackground(view, DrawableUtils.createCircleSelector(0, theme.getPressedColor()));
            return true;
        } else if ("dialogDivider".equals(item)) {
            view.setBackgroundColor(theme.isLightTheme() ? 0x1A000000 : 0x1AFFFFFF);
            return true;
        } else if ("dialogItemDivider".equals(item)) {
            view.setBackgroundColor(theme.isLightTheme() ? 0x0D000000 : 0x0DFFFFFF);
            return true;
        } else if ("dialogTitle".equals(item)) {
            // A title can be text or an icon, and both get the theme text colour. Other view types
            // are left unstyled but still count as handled.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
            } else if (view instanceof ImageView) {
                androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTextColor()));
            }
            return true;
        } else if ("dialogTitleExtra".equals(item)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getSecondaryTextColor());
            } else if (view instanceof ImageView) {
                androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getSecondaryTextColor()));
            }
            return true;
        } else if ("dialogItemImage".equals(item)) {
            androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.isLightTheme() ? 0x4D000000 : -2130706433));
            return true;
        } else if ("dialogItemText".equals(item)) {
            ((TextView) view).setTextColor(theme.getTextColor());
            return true;
        } else if ("dialogItemBackground".equals(item)) {
            ViewUtils.setBackground(view, DrawableUtils.createSelector(0, theme.getPressedColor()));
            return true;
        } else if ("dialogSelectBox".equals(item)) {
            // The tint follows selected state: the secondary text colour when unselected, the
            // theme colour when selected.
            androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createSelectedStateList(theme.getSecondaryTextColor(), theme.getThemeColor()));
            return true;
        } else {
            return super.applyThemeToView(theme, item, view);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pushes the controller's current track once the views exist, so the dialog starts in step
        // with playback instead of waiting for the next change.
        onCurrentMusicChanged(AudioController.getInstance().getCurrentMusic());
    }

    @Override
    protected float[] getCornerRadii() {
        // Eight radii, with only the first four set to 16dp. In Android's corner-radii layout of
        // x,y pairs starting top-left, this rounds just the two top corners.
        float[] floats = new float[8];
        Arrays.fill(floats, 0, 4, DensityUtil.dp2px(context, 16));
        return floats;
    }

    @Override
    protected void setupBottomSheetBehavior(BottomSheetBehavior<FrameLayout> behavior, boolean correct, boolean hasQueue) {
        // Opens collapsed. The peek height is 68% of screen height when correct is true and 90% of
        // screen width otherwise; for example, a 2000px-tall screen gives a 1360px peek.
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        behavior.setPeekHeight((int) ((correct ? ScreenUtils.getScreenHeight(context) : ScreenUtils.getScreenWidth(context)) * (correct ? 0.68F : 0.9F)));
    }

    @Override
    protected void setupRecyclerView(LayoutInflater inflater, RecyclerView recyclerView) {
        // Items are fetched once here and the adapter keeps this list reference; binding a row
        // reads from it and does not query getMenuItems again.
        List<BaseMenuItem> items = getMenuItems();
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new MenuAdapter(inflater, items));
    }

    /**
     * Has one view type, so every row is a MenuItemHolder, which the cast in onBindViewHolder
     * relies on.
     */
    protected class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final LayoutInflater inflater;
        private final List<BaseMenuItem> items;

        public MenuAdapter(LayoutInflater inflater, List<BaseMenuItem> items) {
            this.inflater = inflater;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return ListUtils.size(items);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MenuItemHolder itemHolder = (MenuItemHolder) holder;
            itemHolder.bindItem(items.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MenuItemHolder(inflater.inflate(R.layout.dialog_base_bottom_list_item, parent, false));
        }
    }

    protected class MenuItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected final ImageView icon;
        protected final ImageView rightIcon;
        protected final TextView text;
        protected final View divider;
        protected BaseMenuItem menuItem;

        public MenuItemHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.menu_item_image);
            rightIcon = itemView.findViewById(R.id.menu_item_right_icon);
            text = itemView.findViewById(R.id.menu_item_text);
            divider = itemView.findViewById(R.id.menu_item_divider);
            itemView.setOnClickListener(this);
            // When the value is positive, the layout height of the menu_item_content container is
            // set before the row is first laid out.
            int height = getItemContentHeight(itemView.getContext());
            if (height > 0) {
                View container = itemView.findViewById(R.id.menu_item_content);
                container.getLayoutParams().height = height;
            }
            // The theme is applied once, when the holder is created, and this dialog decides how
            // the tagged views look; binding does not theme again.
            ThemeManager.getInstance().applyTheme(itemView, BottomMenuDialog.this);
        }

        /**
         * Every branch sets the right icon's visibility and the divider explicitly, because a
         * recycled holder still carries the previous row's state.
         */
        public void bindItem(BaseMenuItem item) {
            menuItem = item;
            icon.setImageResource(item.getIconRes());
            if (item instanceof ExtraMenuItem) {
                ExtraMenuItem extraMenuItem = (ExtraMenuItem) item;
                // A non-null subtitle string replaces the title resource.
                if (extraMenuItem.subtitle != null) {
                    text.setText(extraMenuItem.subtitle);
                } else {
                    text.setText(item.getTitleId());
                }
                // Resource id 0 means no right icon; the icon is then GONE, so it takes no space.
                if (extraMenuItem.iconRes != 0) {
                    rightIcon.setImageResource(extraMenuItem.iconRes);
                    rightIcon.setVisibility(View.VISIBLE);
                } else {
                    rightIcon.setVisibility(View.GONE);
                }
                // The selected flag is set even when the icon is hidden, so a recycled row never
                // keeps a stale value.
                rightIcon.setSelected(extraMenuItem.selected);
                ViewUtils.setVisible(divider, !extraMenuItem.isDividerHidden());
            } else {
                text.setText(item.getTitleId());
                ViewUtils.setVisible(divider, true);
                rightIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            // menuItem is the item bound last, and a tap passes it to the dialog's
            // onMenuItemClick.
            onMenuItemClick(menuItem);
        }
    }

    /**
     * Menu item with an optional right icon, a selected flag, a divider-hiding flag and subtitle
     * text. With the defaults 0, false, false and null it binds like a plain item, apart from the
     * divider rule.
     */
    public static class ExtraMenuItem extends BaseMenuItem {
        protected int iconRes;

        protected boolean selected;
        protected boolean dividerHidden;
        protected String subtitle;

        protected ExtraMenuItem() {
        }

        public boolean isDividerHidden() {
            return dividerHidden;
        }

        /**
         * Returns this so the call can be chained.
         */
        public ExtraMenuItem setItemId(int itemId) {
            this.itemId = itemId;
            return this;
        }
    }
}
