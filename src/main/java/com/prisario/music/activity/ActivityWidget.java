/*
 * Shows the app's home-screen widgets in a grid and, on a tap, asks the launcher to pin the chosen
 * one. Pinning is tried only on Android O and later, only when the launcher supports it, and only
 * when the device maker is not in pinUnsupportedVendors; otherwise a tips dialog appears. A
 * successful pin fires a broadcast through a PendingIntent. WidgetAddSuccessReceiver, registered
 * in initView and unregistered in onDestroy, turns that broadcast into a toast. The grid has two
 * columns, or three in landscape, and is recomputed on configuration changes.
 */
package com.prisario.music.activity;

import app.util.ArgumentCache;
import app.util.ClickGuard;
import app.util.DensityUtil;
import app.util.DrawableUtils;
import app.util.LayoutDirectionUtil;
import app.util.ScreenUtils;
import app.util.StatusBarUtils;
import app.util.ToastUtils;
import app.util.ViewUtils;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ToolbarUtils;
import app.dialog2.WidgetTipsDialog;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;

import app.theme.ColorTheme;
import app.constant.ThemeManager;

import widget.WidgetItem;

import app.popup.SortPopupHelper;

import decoration.GridSpacingDecoration;

import java.util.List;

public class ActivityWidget extends BaseActivity {
    private RecyclerView recyclerView;
    private WidgetAddSuccessReceiver widgetReceiver;

    /**
     * Reacts only to action_widget_add_success, the action that requestPinWidget puts in its
     * success PendingIntent. A null intent or a null action is ignored.
     */
    private static class WidgetAddSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals("action_widget_add_success")) {
                ToastUtils.showWithDuration(context, R.string.dlg_add_widget_success, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Passing true creates and registers a new receiver for that action. Passing false unregisters
     * it when one exists. initView and onDestroy each call this once.
     */
    private void registerWidgetReceiver(boolean register) {
        if (register) {
            widgetReceiver = new WidgetAddSuccessReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_widget_add_success");
            LayoutDirectionUtil.registerReceiver(this, widgetReceiver, filter, true);
        } else {
            if (widgetReceiver != null) {
                unregisterReceiver(widgetReceiver);
            }
        }
    }

    private void setGridColumns(boolean isLandscape) {
        // Three columns in landscape, two otherwise; the flag comes from the current
        // orientation.
        recyclerView.setLayoutManager(new GridLayoutManager(this, isLandscape ? 3 : 2));
    }

    /**
     * Colours are read from the active theme once, when the holder is created. The translucent
     * colour is white at alpha 0x1A on light themes and black at 0x1A otherwise; it is combined
     * with the theme colour and 6dp corners.
     */
    private class WidgetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView image;
        TextView title;
        WidgetItem item;

        WidgetViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.widget_image);
            title = itemView.findViewById(R.id.widget_title);
            itemView.setOnClickListener(this);
            ColorTheme theme = ThemeManager.getInstance().getTheme();
            int pressedColor = theme.isLightTheme() ? 0x1AFFFFFF : 0x1A000000;
            int normalColor = theme.getThemeColor();
            int radius = DensityUtil.dp2px(ActivityWidget.this, 6);
            View layout = itemView.findViewById(R.id.widget_item);
            ViewUtils.setBackground(layout, DrawableUtils.createRoundSelector(pressedColor, normalColor, radius));
        }

        void bind(WidgetItem widgetItem) {
            this.item = widgetItem;
            image.setImageResource(item.getImageResId());
            title.setText(item.getTitle());
        }

        /**
         * ClickGuard.canClick filters out repeated taps. Because of the short-circuit, a listed
         * manufacturer gets the dialog without any pin request. On other devices the dialog
         * appears only when requestPinWidget returns false.
         */
        @Override
        public void onClick(View v) {
            if (ClickGuard.canClick()) {
                if (isListedManufacturer() || !requestPinWidget(ActivityWidget.this, item.getReceiverClass())) {
                    new WidgetTipsDialog().show(getSupportFragmentManager(), null);
                }
            }
        }
    }

    private class WidgetAdapter extends RecyclerView.Adapter<WidgetViewHolder> {
        private final LayoutInflater inflater;
        private List<WidgetItem> items;

        WidgetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public void onBindViewHolder(WidgetViewHolder holder, int position) {
            ThemeManager.getInstance().applyTheme(holder.itemView);
            holder.bind(items.get(position));
        }

        @Override
        public WidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WidgetViewHolder(inflater.inflate(R.layout.activity_widget_item, parent, false));
        }

        public void setItems(List<WidgetItem> widgetItems) {
            this.items = widgetItems;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // setItems must run before the first layout; initView calls it right after
            // setAdapter.
            return items.size();
        }

        /**
         * Ids equal positions; with setHasStableIds(true) they stay stable only while the list
         * keeps its order.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Returns false below API 26 or when the launcher cannot pin; otherwise it returns what
     * requestPinAppWidget reports. The success PendingIntent broadcasts action_widget_add_success,
     * using the flags from ArgumentCache.getPendingFlags.
     */
    private boolean requestPinWidget(Context context, Class<?> receiverClass) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && appWidgetManager.isRequestPinAppWidgetSupported()) {
            Intent intent = new Intent("action_widget_add_success");
            PendingIntent successCallback = PendingIntent.getBroadcast(context, 0, intent, ArgumentCache.getPendingFlags());
            return appWidgetManager.requestPinAppWidget(new ComponentName(context, receiverClass), null, successCallback);
        }
        return false;
    }

    private final String[] pinUnsupportedVendors = {"xiaomi", "Meizu", "vivo", "coolpad"};

    /**
     * Compares both sides in lower case, so "Xiaomi" matches "xiaomi". A null or empty
     * manufacturer counts as listed, so such devices also get the tips dialog.
     */
    private boolean isListedManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        if (TextUtils.isEmpty(manufacturer)) {
            return true;
        }
        for (String vendor : pinUnsupportedVendors) {
            if (vendor.toLowerCase().equals(manufacturer.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The layout manager and spacing are set before the adapter, and setItems runs right after
     * setAdapter so getItemCount has a list to count.
     */
    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.widget);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_setting);
        ToolbarUtils.enableMultiLineTitle(toolbar);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new GridSpacingDecoration(DensityUtil.dp2px(this, 8)));
        setGridColumns(ScreenUtils.isLandscape(this));

        WidgetAdapter widgetAdapter = new WidgetAdapter(getLayoutInflater());
        widgetAdapter.setHasStableIds(true);
        recyclerView.setAdapter(widgetAdapter);
        widgetAdapter.setItems(SortPopupHelper.getWidgetItems());

        registerWidgetReceiver(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_widget;
    }

    /**
     * Android calls this only for changes the activity declares it handles. Otherwise the activity
     * is recreated, and initView picks the columns from ScreenUtils.isLandscape.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setGridColumns(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        registerWidgetReceiver(false);
    }
}
