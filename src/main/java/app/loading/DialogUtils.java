/*
 * Shows a blocking spinner with a message over an activity, and closes it through BaseDialog's
 * shared dismissAll. showLoading fills a LoadingParams with the message, the theme's card
 * background and a light dim, then builds a LoadingDialog whose content is a row of a progress bar
 * and the themed message text.
 */
package app.loading;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.constant.ThemeManager;
import app.dialog.BaseDialog;
import app.theme.ColorTheme;
import app.util.DensityUtil;

/**
 * A spinner with a message that blocks the screen while work runs. It is a BaseDialog, so
 * BaseDialog.dismissAll() closes it.
 */
public class DialogUtils {

    public static void showLoading(Activity activity, String message) {
        // Nothing is shown for an activity that is finishing, since the dialog would belong to a
        // window that is going away.
        if (activity.isFinishing()) {
            return;
        }
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        LoadingParams params = new LoadingParams();
        params.message = message;
        params.width = -10;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.background = theme.getCardDrawable();
        params.dimAmount = 0.3f;
        // Each call builds and shows a new dialog, so two calls give two dialogs, both closed by
        // dismissAll.
        new LoadingDialog(activity, params).show();
    }

    /**
     * Closes the loading dialog with every other open dialog.
     */
    public static void dismissAll() {
        BaseDialog.dismissAll();
    }

    private static class LoadingParams extends BaseDialog.DialogParams {
        String message;
    }

    private static class LoadingDialog extends BaseDialog {
        LoadingDialog(Context context, LoadingParams params) {
            super(context, params);
        }

        @Override
        protected View createContentView(Context context, DialogParams params) {
            // 24dp is turned into pixels for this screen's density and used both as the padding
            // around the box and as the gap between spinner and text.
            int padding = DensityUtil.dp2px(context, 24);
            // A LinearLayout is horizontal by default, so the spinner and the text sit side by
            // side, centred on each other vertically.
            LinearLayout layout = new LinearLayout(context);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setPadding(padding, padding, padding, padding);
            layout.addView(new ProgressBar(context));
            TextView text = new TextView(context);
            text.setPadding(padding, 0, 0, 0);
            text.setTextColor(ThemeManager.getInstance().getTheme().getTextColor());
            // The cast holds because the only constructor of LoadingDialog takes a LoadingParams.
            text.setText(((LoadingParams) params).message);
            layout.addView(text);
            return layout;
        }
    }
}
