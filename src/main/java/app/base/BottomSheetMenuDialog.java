/*
 * Builds a themed bottom sheet whose RecyclerView shows an optional header row, then the menu
 * items, then an optional footer row, with a close button added to the top layout. Subclasses
 * decide through hasHeader and hasFooter whether the extra rows exist, and they supply the holders
 * for them. MixedAdapter maps positions to view types 0, 1 and 2 and shifts item indices by one
 * when there is a header. A scroll listener makes a drag that starts while the list can still
 * scroll up move the list instead of the sheet. Theming works by string key, and the dialog is
 * given the player's current track once its view exists.
 */
package app.base;

import app.util.ColorUtil;
import app.util.DensityUtil;
import app.util.DrawableUtils;
import app.util.ListUtils;
import app.util.ScreenUtils;
import app.util.ViewUtils;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public abstract class BottomSheetMenuDialog extends BaseBottomSheetDialog {
    /**
     * Assigned in setupRecyclerView and null before that.
     */
    protected MixedAdapter adapter;

    /**
     * Called only for view type 2, which getItemViewType returns only when hasFooter is true.
     */
    protected abstract BaseBottomHolder createFooterHolder(LayoutInflater inflater, ViewGroup parent);

    protected abstract BaseBottomHolder createHeaderHolder(LayoutInflater inflater, ViewGroup parent);

    /**
     * Read on every count and view-type query, like hasHeader.
     */
    protected abstract boolean hasFooter();

    /**
     * Read each time the adapter counts items or maps a position. The answer must stay the same
     * while the list is shown, or positions shift.
     */
    protected abstract boolean hasHeader();

    @Override
    public final int getThemeColor() {
        return ThemeManager.getInstance().getTheme().getBottomDialogColor();
    }

    /**
     * Uses the same key matching as BottomMenuDialog, plus closeText. Returns true when it handles
     * the key and passes other keys to the parent.
     */
    @Override
    public boolean applyThemeToView(ColorTheme theme, Object item, View view) {
        if ("bottomTitleRightIcon".equals(item)) {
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
            androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createSelectedStateList(theme.getSecondaryTextColor(), theme.getThemeColor()));
            return true;
        } else if ("closeText".equals(item)) {
            // Rounded pressed selector with a 40dp radius.
            Drawable background = DrawableUtils.createRoundSelector(theme.isLightTheme() ? 0x0D000000 : 0x0DFFFFFF, 0x0DFFFFFF, DensityUtil.dp2px(context, 40));
            ((TextView) view).setTextColor(theme.getTextColor());
            // The text colour follows the theme, and the normal colour of the rounded background
            // depends on light or dark theme.
            view.setBackground(background);
            return true;
        } else {
            return super.applyThemeToView(theme, item, view);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sends the controller's current track once the views exist, so the dialog does not wait
        // for the next change.
        onCurrentMusicChanged(AudioController.getInstance().getCurrentMusic());
    }

    @Override
    protected float[] getCornerRadii() {
        float[] floats = new float[8];
        // Only the first four of the eight values get 16dp, which in Android's x,y corner layout
        // rounds the two top corners.
        Arrays.fill(floats, 0, 4, DensityUtil.dp2px(context, 16));
        return floats;
    }

    @Override
    protected int getDialogHeight(Configuration configuration) {
        // In landscape the height is 80% of screen height, otherwise 76% of screen width; a
        // 1080px-wide screen gives (int) 820.8 = 820px.
        return (int) ((ScreenUtils.isLandscape(configuration) ? ScreenUtils.getScreenHeight(context) : ScreenUtils.getScreenWidth(context)) * (ScreenUtils.isLandscape(configuration) ? 0.8F : 0.76F));
    }

    @Override
    protected void setupBottomSheetBehavior(BottomSheetBehavior<FrameLayout> behavior, boolean correct, boolean hasQueue) {
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // Opens collapsed, with a peek height of 68% of screen height when correct is true and 90%
        // of screen width otherwise.
        behavior.setPeekHeight((int) ((correct ? ScreenUtils.getScreenHeight(context) : ScreenUtils.getScreenWidth(context)) * (correct ? 0.68F : 0.9F)));
    }

    @Override
    protected void setupTopLayout(LayoutInflater inflater, LinearLayout topLayout) {
        // The parent fills the top layout first, and the close bar is then inflated with
        // attachToRoot true, so it is appended after the parent's content.
        super.setupTopLayout(inflater, topLayout);
        inflater.inflate(R.layout.dialog_bottom_music_bottom, topLayout, true);
        TextView dialogClose = topLayout.findViewById(R.id.dialog_close);
        // The close view must exist in dialog_bottom_music_bottom; if findViewById returns null,
        // setting the listener throws.
        dialogClose.setOnClickListener(this::onCloseClicked);
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    @Override
    protected void setupRecyclerView(LayoutInflater inflater, RecyclerView recyclerView) {
        List<BaseMenuItem> items = getMenuItems();
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Stored in the adapter field at the same moment it is installed.
        recyclerView.setAdapter(adapter = new MixedAdapter(inflater, items));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // A drag that starts while the list can scroll up locks the sheet, so the gesture
                // scrolls the list. Every other state, idle and settling included, unlocks the
                // sheet again. bottomSheetBehavior may still be null, so each use is guarded.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (recyclerView.canScrollVertically(-1)) {
                        if (bottomSheetBehavior != null) {
                            bottomSheetBehavior.setDraggable(false);
                        }
                    }
                } else {
                    if (bottomSheetBehavior != null) {
                        bottomSheetBehavior.setDraggable(true);
                    }
                }
            }
        });
    }

    /**
     * Layout is an optional header at position 0, then the items, then an optional footer last.
     * Example with both and three items: the count is 5, position 0 is the header, positions 1 to
     * 3 bind items 0 to 2, and position 4 is the footer.
     */
    protected class MixedAdapter extends RecyclerView.Adapter<BaseBottomHolder> {
        private final LayoutInflater inflater;
        private final List<BaseMenuItem> items;

        public MixedAdapter(LayoutInflater inflater, List<BaseMenuItem> items) {
            this.inflater = inflater;
            this.items = items;
        }

        @Override
        public void onBindViewHolder(BaseBottomHolder holder, int position) {
            // Only menu rows bind data; header and footer holders get bindPlaceholder.
            if (holder instanceof MenuItemViewHolder) {
                MenuItemViewHolder menuItemViewHolder = (MenuItemViewHolder) holder;
                // Subtracts one when a header occupies position 0.
                menuItemViewHolder.bindItem(items.get(hasHeader() ? position - 1 : position));
            } else {
                holder.bindPlaceholder();
            }
        }

        @Override
        public BaseBottomHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 is the header and type 2 the footer; anything else becomes a menu row using
            // the second row layout.
            if (viewType == 0) {
                return createHeaderHolder(inflater, parent);
            } else if (viewType == 2) {
                return createFooterHolder(inflater, parent);
            }
            return new MenuItemViewHolder(inflater.inflate(R.layout.dialog_base_bottom_list_item_2, parent, false));
        }

        @Override
        public int getItemCount() {
            int size = ListUtils.size(items);
            if (hasHeader()) {
                size++;
            }
            if (hasFooter()) {
                size++;
            }
            return size;
        }

        @Override
        public int getItemViewType(int position) {
            // The header is checked first, so with a header, a footer and no items, position 0 is
            // the header and position 1 the footer.
            if (hasHeader() && position == 0) {
                return 0;
            } else if (hasFooter() && position == getItemCount() - 1) {
                return 2;
            }
            return 1;
        }
    }

    public class BaseBottomHolder extends RecyclerView.ViewHolder {
        public BaseBottomHolder(View itemView) {
            super(itemView);
        }

        /**
         * Hook called when a header or footer holder is bound; it does nothing by default.
         */
        public void bindPlaceholder() {
        }
    }

    protected class MenuItemViewHolder extends BaseBottomHolder implements View.OnClickListener {
        protected final ImageView icon;
        protected final ImageView rightIcon;
        protected final TextView text;
        protected final View divider;
        protected BaseMenuItem item;

        public MenuItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.menu_item_image);
            rightIcon = itemView.findViewById(R.id.menu_item_right_icon);
            text = itemView.findViewById(R.id.menu_item_text);
            divider = itemView.findViewById(R.id.menu_item_divider);
            itemView.setOnClickListener(this);
            // Theming runs once per holder at creation, with this dialog deciding the styling;
            // bindItem does not theme again.
            ThemeManager.getInstance().applyTheme(itemView, BottomSheetMenuDialog.this);
        }

        /**
         * Each branch resets the right icon's visibility and the divider, because recycled holders
         * keep their previous state. A non-null subtitle replaces the title, and iconRes 0 hides
         * the right icon.
         */
        public void bindItem(BaseMenuItem item) {
            this.item = item;
            icon.setImageResource(item.getIconRes());
            if (item instanceof MenuEntry) {
                MenuEntry extraMenuItem = (MenuEntry) item;
                if (extraMenuItem.subtitle != null) {
                    text.setText(extraMenuItem.subtitle);
                } else {
                    text.setText(item.getTitleId());
                }
                if (extraMenuItem.iconRes != 0) {
                    rightIcon.setImageResource(extraMenuItem.iconRes);
                    rightIcon.setVisibility(View.VISIBLE);
                } else {
                    rightIcon.setVisibility(View.GONE);
                }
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
            // Sends the item bound last to the dialog's onMenuItemClick.
            onMenuItemClick(item);
        }
    }

    /**
     * Entry with an optional right icon, a selected flag, a divider-hiding flag and a subtitle.
     * Defaults of 0, false, false and null bind it with its title resource and no right icon.
     */
    public static class MenuEntry extends BaseMenuItem {
        protected int iconRes;
        protected boolean selected;
        protected boolean dividerHidden;
        protected String subtitle;

        protected MenuEntry() {
        }

        /**
         * Sets only the title resource, the item id and the divider flag. The right icon stays 0
         * and is hidden, selected stays false, and subtitle stays null, so the title resource is
         * shown.
         */
        public static MenuEntry create(int resId, int itemId, boolean dividerHidden) {
            MenuEntry menuEntry = new MenuEntry();
            menuEntry.titleId = resId;
            menuEntry.itemId = itemId;
            menuEntry.dividerHidden = dividerHidden;
            return menuEntry;
        }

        public boolean isDividerHidden() {
            return dividerHidden;
        }
    }
}
