/*
 * Builds the loading dialog's content in code instead of from a layout: a horizontal row with a
 * 36dp progress spinner and a message, padded 20dp on every side. The static show methods are the
 * way in. The string version fills a default Params from Params.create, and both versions end in
 * show(Activity, Params), which skips a finishing activity and applies the dimBehind switch before
 * showing.
 */
package loading;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.dialog.BaseDialog;
import app.util.DensityUtil;

/**
 * A spinner with a message, shown while work runs. Closed with BaseDialog.dismissAll (also through
 * DialogUtils.dismissAll).
 */
public class LoadingDialog extends BaseDialog {

    public LoadingDialog(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected View createContentView(Context context, DialogParams dialogParams) {
        // The cast assumes the params handed in are LoadingDialog.Params, which is the only type
        // the constructor accepts.
        Params params = (Params) dialogParams;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // The same 20dp value is also the gap between spinner and text (the leftMargin below).
        int padding = DensityUtil.dp2px(context, 20);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context), new LinearLayout.LayoutParams(
                DensityUtil.dp2px(context, 36), DensityUtil.dp2px(context, 36)));
        TextView messageView = new TextView(context);
        messageView.setText(params.message);
        messageView.setTextColor(0xFF3B3B3B);
        // The unit is pixels because Params.create already turned 16sp into pixels, and passing
        // the value as sp would scale it twice.
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.messageTextSize);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = padding;
        layout.addView(messageView, textParams);
        return layout;
    }

    public static void show(Activity activity, String message) {
        Params params = Params.create(activity);
        params.message = message;
        show(activity, params);
    }

    public static void show(Activity activity, Params params) {
        // A finishing activity can no longer host a new dialog window, so the call is dropped
        // without showing anything.
        if (activity.isFinishing()) {
            return;
        }
        LoadingDialog dialog = new LoadingDialog(activity, params);
        // This writes into the caller's Params, so a Params object reused after a call with
        // dimBehind false keeps a dimAmount of 0.
        if (!params.dimBehind) {
            params.dimAmount = 0f;
        }
        dialog.show();
    }

    public static class Params extends DialogParams {
        public String message;
        public float messageTextSize;

        /**
         * Defaults: a modal dialog (no cancel by back or outside touch) at 90% of the screen width,
         * dimming behind it.
         */
        public static Params create(Context context) {
            Params params = new Params();
            params.width = -10;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(DensityUtil.dp2px(context, 8));
            params.background = background;
            // The size is stored in pixels to match COMPLEX_UNIT_PX in createContentView.
            params.messageTextSize = DensityUtil.sp2px(context, 16f);
            params.dimBehind = true;
            params.dimAmount = 0.3f;
            return params;
        }
    }
}
