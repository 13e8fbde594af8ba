/*
 * Builds a vertical dialog body from CustomDialogParams: an optional title with an underline,
 * optional message text, an optional caller-supplied view, and a row of up to two buttons. Each
 * part is added only when its text or view is set. CustomDialogParams.create fills in default
 * sizes, colors and button selectors. showDialog reuses a dialog still registered under the params
 * key, so repeated calls with the same tag show one dialog instead of stacking new ones. A button
 * click goes to its listener, or dismisses the dialog when that listener is null.
 */
package app.dialog;

import app.util.DrawableUtils;
import app.util.DensityUtil;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomDialog extends BaseDialog {

    public CustomDialog(Context context, CustomDialogParams params) {
        super(context, params);
    }

    /**
     * Text sizes are stored in pixels. create converts them from sp, and the builders apply them
     * with COMPLEX_UNIT_PX so they are not scaled a second time.
     */
    public static class CustomDialogParams extends DialogParams {
        public View customView;
        public int titleTextSize;
        public float messageTextSize;
        public float buttonTextSize;
        // 标题相关
        public int titleColor; // 主文字颜色
        public int titleDividerColor;
        public int titleBackgroundColor;
        public String title; // 标题
        // 消息内容
        public String message;
        public int messageColor;
        public int messageBackgroundColor;
        // button相关
        public String negativeText; // 取消显示的文字（右侧）
        public String positiveText; // 确认显示的文字（左侧）
        public Drawable positiveButtonBackground; // 确认button背景
        public int positiveButtonTextColor; // 确认文字颜色
        public Drawable negativeButtonBackground; // 取消button背景
        public int negativeButtonTextColor; // 取消文字颜色
        public int dividerColor; // 分割线颜色
        // 点击回调
        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnClickListener positiveListener;
        public int horizontalPadding;
        public int verticalPadding;

        /**
         * Sets width to -10, so the dialog takes 90% of the screen width, and wraps its height.
         * verticalPadding stays 0, so the message and custom view get no vertical padding unless
         * the caller sets it.
         */
        public static CustomDialogParams create(Context context) {
            CustomDialogParams params = new CustomDialogParams();
            params.width = -10;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.background = new ColorDrawable(Color.WHITE);
            params.dividerColor = 0x60A3A3A3;
            params.cancelable = true;
            // 大小
            params.titleTextSize = DensityUtil.sp2px(context, 20f);
            params.messageTextSize = DensityUtil.sp2px(context, 16f);
            params.buttonTextSize = DensityUtil.sp2px(context, 18f);
            params.canceledOnTouchOutside = true;
            // padding
            params.horizontalPadding = DensityUtil.dp2px(context, 12f);
            // 背景半透明度
            params.dimAmount = 0.3f;
            // 消息相关
            params.messageBackgroundColor = Color.WHITE;
            params.messageColor = 0xFF3B3B3B;
            // 确认按钮
            params.positiveButtonBackground = DrawableUtils.createSelector(0, 0x1A000000);
            params.positiveButtonTextColor = 0xFF4995F3;
            // 取消按钮
            params.negativeButtonBackground = DrawableUtils.createSelector(0, 0x1A000000);
            params.negativeButtonTextColor = 0xFF4995F3;
            // 标题
            params.titleBackgroundColor = Color.WHITE;
            params.titleDividerColor = 0xFF4995F3;
            params.titleColor = 0xFF4995F3;
            return params;
        }
    }

    public static void showDialog(Activity activity, CustomDialogParams params) {
        // A finishing activity can no longer host a new dialog window, so nothing is shown.
        if (activity.isFinishing())
            return;
        // Looks up the same key the constructor registers. When a tag is set, a second call shows
        // the existing dialog again, and any params passed this time are not applied to it.
        BaseDialog dialog = INSTANCES.get(params.getKey(activity));
        if (dialog == null) {
            dialog = new CustomDialog(activity, params);
        }
        dialog.show();
    }

    @Override
    protected View createContentView(Context context, DialogParams dialogParams) {
        // The cast relies on the constructor accepting only CustomDialogParams.
        CustomDialogParams params = (CustomDialogParams) dialogParams;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // This padding surrounds the whole body, inside the background set on the wrapping frame.
        layout.setPadding(params.paddingLeft, params.paddingTop, params.paddingRight, params.paddingBottom);
        if (params.title != null) {
            addTitle(context, params, layout);
        }
        if (params.message != null) {
            addMessage(context, params, layout);
        }
        // A view can have only one parent. If the same customView was used by an earlier dialog,
        // it is removed from that layout first, otherwise addView would throw.
        if (params.customView != null) {
            // 判断customView是否有父布局
            if (params.customView.getParent() != null) {
                ((ViewGroup) params.customView.getParent()).removeView(params.customView);
            }
            addCustomView(context, params, layout);
        }
        // The button area, including its top divider, appears when at least one button text is
        // set.
        if (params.negativeText != null || params.positiveText != null) {
            addButtons(context, params, layout);
        }
        return layout;
    }

    private void addCustomView(Context context, CustomDialogParams params, LinearLayout linearLayout) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins rather than padding are used because the custom view is the caller's own and
        // keeps its own padding.
        lp.topMargin = lp.bottomMargin = params.verticalPadding; // 上下间距
        lp.rightMargin = lp.leftMargin = params.horizontalPadding; // 左右间距
        linearLayout.addView(params.customView, lp);
    }

    private void addButtons(Context context, CustomDialogParams params, LinearLayout linearLayout) {
        // The value is in dp and is converted to pixels only when the row is added at the end.
        int buttonHeight = 46;
        // 按钮上面分割线
        {
            View view = new View(context);
            view.setBackgroundColor(params.dividerColor);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    1);
            linearLayout.addView(view, lp);
        }
        // 按钮
        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        // One LayoutParams object with width 0 and weight 1 is shared by both buttons. With two
        // buttons, each gets half of the width left after the one-pixel divider; with one button,
        // it fills the row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        {
            if (params.positiveText != null) {
                TextView button = new TextView(context);
                button.setTextColor(params.positiveButtonTextColor);

                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.buttonTextSize);
                String text = params.uppercaseButtons ? params.positiveText.toUpperCase() : params.positiveText;
                button.setText(text);
                button.setSingleLine();

                button.setBackgroundDrawable(params.positiveButtonBackground);
                button.setGravity(Gravity.CENTER);
                button.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With positiveListener set, the dialog stays open unless the listener
                        // dismisses it; without a listener, the click only dismisses.
                        if (params.positiveListener != null) {
                            params.positiveListener.onClick(CustomDialog.this, DialogInterface.BUTTON_POSITIVE);
                        } else {
                            dismiss();
                        }
                    }
                });
                buttonLayout.addView(button, lp);

                // The middle divider is added only when both buttons exist. It follows the
                // positive button, so it sits between the two.
                if (params.negativeText != null) {
                    // 按钮之间分割线
                    View view = new View(context);
                    view.setBackgroundColor(params.dividerColor);
                    LinearLayout.LayoutParams dividerLp = new LinearLayout.LayoutParams(1,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    buttonLayout.addView(view, dividerLp);
                }
            }
        }

        {
            if (params.negativeText != null) {
                TextView button = new TextView(context);
                button.setTextColor(params.negativeButtonTextColor);

                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.buttonTextSize);
                String text = params.uppercaseButtons ? params.negativeText.toUpperCase() : params.negativeText;
                button.setText(text);
                button.setSingleLine();

                button.setBackgroundDrawable(params.negativeButtonBackground);
                button.setGravity(Gravity.CENTER);
                button.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (params.negativeListener != null) {
                            // As with the positive button, a set listener takes over completely
                            // and dismissing becomes its job.
                            params.negativeListener.onClick(CustomDialog.this, DialogInterface.BUTTON_NEGATIVE);
                        } else {
                            dismiss();
                        }
                    }
                });
                buttonLayout.addView(button, lp);
            }
        }
        LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(context, buttonHeight));
        linearLayout.addView(buttonLayout, buttonLp);
    }

    private void addMessage(Context context, CustomDialogParams params, LinearLayout linearLayout) {
        TextView messageText = new TextView(context);
        messageText.setTextColor(params.messageColor);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.messageTextSize);
        messageText.setText(params.message);
        messageText.setBackgroundColor(params.messageBackgroundColor);
        // 调整padding
        messageText.setPadding(params.horizontalPadding, params.verticalPadding, params.horizontalPadding, params.verticalPadding);
        LinearLayout.LayoutParams otherLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(messageText, otherLp);
    }

    /**
     * The title is a fixed 50 dp tall, shows up to two lines, is vertically centered, and has only
     * horizontal padding. A 1 dp divider in titleDividerColor follows it.
     */
    public void addTitle(Context context, CustomDialogParams params, LinearLayout linearLayout) {
        // title
        TextView titleText = new TextView(context);
        titleText.setTextColor(params.titleColor);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.titleTextSize);
        titleText.setText(params.title);
        titleText.setMaxLines(2);
        titleText.setBackgroundColor(params.titleBackgroundColor);
        titleText.setGravity(Gravity.CENTER_VERTICAL);
        titleText.setPadding(params.horizontalPadding, 0, params.horizontalPadding, 0);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dp2px(context, 50));
        linearLayout.addView(titleText, titleLp);
        // 标题底部分割线
        View titleDivider = new View(context);
        titleDivider.setBackgroundColor(params.titleDividerColor);
        LinearLayout.LayoutParams dividerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dp2px(context, 1));
        linearLayout.addView(titleDivider, dividerLp);
    }
}
