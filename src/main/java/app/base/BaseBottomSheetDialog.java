/*
 * The base's onStart sizes the window through setupWindow before this class looks up the sheet
 * frame and its behavior. setupWindow puts a rounded, theme-coloured background on the inflated
 * content instead of on the window. Rows are bound from the list that getMenuItems returns once,
 * when the view is made.
 */
package app.base;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.effect.music.equalizer.musicplayer.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.prisario.music.activity.base.BaseActivity;

import app.constant.ThemeManager;
import app.musicutil.AudioController;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the bottom sheets. The sheet holds a top area (a header the subclass may fill through
 * setupHeader, then whatever setupTopLayout adds) above a list of getMenuItems(); a click on an
 * item goes to onMenuItemClick.
 */
public abstract class BaseBottomSheetDialog extends BaseDialog<BaseActivity> {
    /**
     * Kept from onAttach; the list's layout manager is built with it.
     */
    protected Context context;
    /**
     * Null until onStart finds the sheet frame.
     */
    protected BottomSheetBehavior<FrameLayout> bottomSheetBehavior;
    protected TextView titleView;
    /**
     * Root of the inflated layout; setupWindow does nothing while it is still null.
     */
    private View sheetContent;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BottomSheetDialog(requireContext(), getTheme());
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, so its layout params may be null;
        // setupWindow checks for that before setting the height.
        sheetContent = inflater.inflate(R.layout.dialog_base_bottom, container, false);
        // The top area is filled before the list is set up.
        setupTopLayout(inflater, (LinearLayout) sheetContent.findViewById(R.id.bottom_menu_top));
        setupRecyclerView(inflater, (RecyclerView) sheetContent.findViewById(R.id.bottom_menu_recycler));
        return sheetContent;
    }

    /**
     * Fills the area above the list. Overrides add their views after calling super.
     */
    protected void setupTopLayout(LayoutInflater inflater, LinearLayout topLayout) {
        // The header view comes from the top layout, and its label and arrow are looked up inside
        // the header.
        View header = topLayout.findViewById(R.id.bottom_menu_header);
        setupHeader(header, (TextView) header.findViewById(R.id.bottom_menu_label), (ImageView) header.findViewById(R.id.bottom_menu_arrow));
    }

    /**
     * The header shows only when a subclass fills it.
     */
    protected void setupHeader(View headerView, TextView labelView, ImageView arrowView) {
        // Overrides that fill the header must make it visible again.
        headerView.setVisibility(View.GONE);
    }

    protected void setupRecyclerView(LayoutInflater inflater, RecyclerView recyclerView) {
        // Read once here, so later changes to what getMenuItems returns show only when the view is
        // created again.
        List<BaseMenuItem> items = getMenuItems();
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new RecyclerView.Adapter<ItemHolder>() {
            @Override
            public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ItemHolder(inflater.inflate(R.layout.dialog_base_bottom_list_item, parent, false));
            }

            @Override
            public void onBindViewHolder(ItemHolder holder, int position) {
                holder.bind(items.get(position));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
    }

    protected List<BaseMenuItem> getMenuItems() {
        // By default the list is empty, so the sheet shows only its top area.
        return new ArrayList<>();
    }

    /**
     * A click does nothing here; the dialog stays open unless an override closes it.
     */
    protected void onMenuItemClick(BaseMenuItem item) {
    }

    /**
     * Background colour of the sheet.
     */
    public int getThemeColor() {
        return ThemeManager.getInstance().getTheme().getBottomDialogColor();
    }

    @Override
    public void onStart() {
        super.onStart();
        // design_bottom_sheet is the Material frame that holds the content; it can't be found
        // while there is no dialog.
        FrameLayout sheet = getDialog() == null ? null : (FrameLayout) getDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet != null) {
            // With the frame's own background cleared, only the rounded background that
            // setupWindow puts on sheetContent is drawn.
            sheet.setBackground(null);
            bottomSheetBehavior = BottomSheetBehavior.from(sheet);
            // hasQueue: whether the player has songs queued.
            setupBottomSheetBehavior(bottomSheetBehavior, !landscape, AudioController.getInstance().getQueueSize() > 0);
        }
    }

    /**
     * correct is true in portrait.
     */
    protected void setupBottomSheetBehavior(BottomSheetBehavior<FrameLayout> behavior, boolean correct, boolean hasQueue) {
        // Skipping the collapsed state and starting expanded makes the sheet open at full height,
        // and dragging it down hides it instead of stopping halfway.
        behavior.setSkipCollapsed(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * The sheet spans the screen width in portrait and getDialogWidth in landscape; its height is
     * getDialogHeight.
     */
    @Override
    protected void setupWindow() {
        // sheetContent is null until onCreateContentView runs; BaseDialog calls this on start, on
        // configuration changes and on theme changes.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window == null || sheetContent == null) {
            return;
        }
        Configuration configuration = getResources().getConfiguration();
        // In landscape the width is 90% of the shorter side: a 400 by 800 dp screen at density 2.5
        // gives 400 × 2.5 × 0.9 = 900 px. The window spans the full height, and the content's own
        // height is set below.
        window.setLayout(landscape ? getDialogWidth(configuration) : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.dimAmount = getDimAmount();
        attributes.softInputMode = getSoftInputMode();
        window.setAttributes(attributes);
        // Rebuilt on each call, so a theme change that runs setupWindow again also recolours the
        // sheet.
        GradientDrawable background = new GradientDrawable();
        background.setColor(getThemeColor());
        background.setCornerRadii(getCornerRadii());
        sheetContent.setBackground(background);
        ViewGroup.LayoutParams params = sheetContent.getLayoutParams();
        if (params != null) {
            // WRAP_CONTENT unless a subclass returns something else, so by default the sheet is as
            // tall as its rows.
            params.height = getDialogHeight(configuration);
            sheetContent.setLayoutParams(params);
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView icon;
        private final TextView text;
        private BaseMenuItem item;

        ItemHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.menu_item_image);
            text = itemView.findViewById(R.id.menu_item_text);
            // Rows here show only an icon and a title.
            itemView.findViewById(R.id.menu_item_right_icon).setVisibility(View.GONE);
            itemView.setOnClickListener(this);
            // Each row is themed once, when it is created, with the dialog as the listener.
            ThemeManager.getInstance().applyTheme(itemView, BaseBottomSheetDialog.this);
        }

        void bind(BaseMenuItem item) {
            this.item = item;
            icon.setImageResource(item.getIconRes());
            // getTitleId is a string resource id, so the int overload of setText looks up the
            // text.
            text.setText(item.getTitleId());
        }

        @Override
        public void onClick(View view) {
            // Hands the item last bound to this row to the dialog.
            onMenuItemClick(item);
        }
    }

    /**
     * One row of the sheet: a title string resource and an icon.
     */
    public static class BaseMenuItem {
        protected int titleId;
        /**
         * The icon's drawable resource.
         */
        protected int itemId;

        /**
         * Protected so that only create or subclasses make items.
         */
        protected BaseMenuItem() {
        }

        public static BaseMenuItem create(int titleId, int iconRes) {
            BaseMenuItem item = new BaseMenuItem();
            item.titleId = titleId;
            item.itemId = iconRes;
            return item;
        }

        public int getTitleId() {
            return titleId;
        }

        public int getIconRes() {
            return itemId;
        }

        /**
         * Returns this so calls can be chained; a row that is already bound doesn't change until
         * it is bound again.
         */
        public BaseMenuItem setIcon(int iconRes) {
            this.itemId = iconRes;
            return this;
        }
    }
}
