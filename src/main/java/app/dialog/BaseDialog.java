/*
 * Base for dialogs that register themselves in a shared static map by key, so they can be found
 * again and dismissed one at a time, per activity, or all at once. The constructor asks the
 * subclass for its content view and wraps it in a frame layout that reports configuration changes.
 * It records the key from the parameter object, and dismiss removes that entry again. Window size,
 * gravity, dimming, soft-input mode and background are applied in applyWindowParams, which runs
 * only after super.show. A width of -10 means 90% of the screen width, and it is recomputed on
 * each configuration change.
 */
package app.dialog;

import app.util.ScreenUtils;
import util.ThemeStyles;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lb.library.configuration.ConfigurationListener;

import com.lb.library.configuration.ConfigurationFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class BaseDialog extends Dialog implements ConfigurationListener {

    /**
     * Shared by all subclasses and keyed by DialogParams.getKey, so a dialog built with an
     * existing key replaces the earlier entry. CustomDialog.showDialog reads it to reuse a dialog
     * that is still registered.
     */
    protected static final Map<String, BaseDialog> INSTANCES = new HashMap<>();

    private boolean isLargeScreen;
    private DialogParams params;
    private final ConfigurationFrameLayout contentLayout;
    /**
     * Kept so that dismiss can remove this dialog's entry without needing a context.
     */
    private String key;

    public BaseDialog(Context context, DialogParams params) {
        // A themeRes of 0 falls back to the default theme. DialogParams already starts with the
        // default, so this applies only when a caller set the field to 0.
        super(context, params.themeRes == 0 ? ThemeStyles.DEFAULT_THEME : params.themeRes);
        this.params = params;
        key = this.params.getKey(context);
        // getKey caches its result in params, so this second call returns the same string already
        // stored in key.
        INSTANCES.put(this.params.getKey(context), this);
        isLargeScreen = ScreenUtils.isTablet(context);
        {
            // 取消标题栏
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // 配置变化时调整宽度
            contentLayout = new ConfigurationFrameLayout(context);
            contentLayout.setOnConfigurationChangeListener(this);
            // Called from this constructor before any subclass constructor body has run, so
            // implementations must work only from the context and params passed in, not from
            // subclass fields. The content gets the full frame width and the height from params,
            // such as WRAP_CONTENT.
            contentLayout.addView(createContentView(context, this.params),
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.params.height));
            setContentView(contentLayout);
            // 取消 FrameLayout 及其父容器的 fitsSystemWindows
            disableFitsSystemWindows(contentLayout);
        }
        // 设置响应
        setCancelable(this.params.cancelable);
        setCanceledOnTouchOutside(this.params.canceledOnTouchOutside);
    }

    /**
     * 创建要显示的内容试图
     *
     * @param context 上下文
     * @param params  参数
     * @return 内容试图
     */
    protected abstract View createContentView(Context context, DialogParams params);

    /**
     * 取消 view 及其所有父容器的 fitsSystemWindows
     */
    private void disableFitsSystemWindows(View view) {
        // Walks up from the view through every ancestor that is a View and stops at the first
        // parent that is not a View, such as null on a detached view.
        do {
            view.setFitsSystemWindows(false);
            ViewParent viewParent = view.getParent();
            view = viewParent instanceof View ? (View) viewParent : null;
        } while (view != null);
    }

    public static void dismissAll() {
        if (INSTANCES.isEmpty())
            return;
        // Copies and then clears the map before dismissing, because each dismiss calls
        // INSTANCES.remove, which would change the map during iteration.
        Map<String, BaseDialog> baseDialogMap = new HashMap<>(INSTANCES);
        INSTANCES.clear();
        for (BaseDialog dialog : baseDialogMap.values()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void dismissAllForActivity(Activity activity) {
        if (INSTANCES.isEmpty())
            return;
        // getKey builds keys from the context's toString, so dialogs created with this activity as
        // context have keys starting with this prefix.
        String prefix = activity.toString();
        Iterator<String> it = INSTANCES.keySet().iterator();
        List<BaseDialog> dialogList = new ArrayList<>();
        while (it.hasNext()) {
            String key = it.next();
            if (key.startsWith(prefix)) {
                dialogList.add(INSTANCES.get(key));
                // Removed through the iterator so the map is not changed outside it; the later
                // dismiss then finds the entry already gone.
                it.remove();
            }
        }
        for (BaseDialog dialog : dialogList) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dialogList.clear();
    }

    public static void dismissForParams(Activity activity, DialogParams params) {
        // Rebuilds the key from the same params; because getKey caches, the activity only matters
        // if the key was never computed.
        dismissByKey(params.getKey(activity));
    }

    public static void dismissByKey(String key) {
        if (INSTANCES.isEmpty())
            return;
        // Removing first means the dismiss below finds no entry left; an unknown key does nothing.
        BaseDialog dialog = INSTANCES.remove(key);
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Window window = getWindow();
        // 宽度 -10 表示取屏幕宽度的 90%
        if (window != null && params != null && params.width == -10) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes == null) {
                return;
            }
            attributes.width = ScreenUtils.getWidthByRatio(this.getContext(), newConfig, 0.9f);
            window.setAttributes(attributes);
        }
    }

    @Override
    public void dismiss() {
        try {
            // The two-argument remove drops the entry only if it still maps to this dialog, so a
            // newer dialog stored under the same key stays registered.
            INSTANCES.remove(key, this);
            if (params != null && params.onDismissListener != null) {
                params.onDismissListener.onDismiss(this);
            }
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from show after super.show, so the attributes are set on a window that is already
     * showing.
     */
    protected void applyWindowParams() {
        Window window = getWindow();
        if (window == null || params == null) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (attributes == null) {
            return;
        }
        attributes.width = (params.width == -10) ?
                ScreenUtils.getWidthByRatio(this.getContext(), 0.9f) : params.width;
        attributes.height = params.height;
        attributes.gravity = Gravity.CENTER;
        // Dimming is always switched on here, and dimAmount sets how dark it is.
        attributes.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        attributes.dimAmount = params.dimAmount;
        // 指定了软键盘模式时才设置
        if (params.softInputMode != -1) {
            attributes.softInputMode = params.softInputMode;
        }
        window.setAttributes(attributes);
        // 窗口背景透明，由内容布局绘制背景
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (params.background != null) {
            contentLayout.setBackground(params.background);
        } else {
            contentLayout.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A listener that returns true consumes the key-up. Otherwise default Dialog handling
        // runs, where back cancels the dialog when it is cancelable.
        if (params != null && params.onKeyListener != null && params.onKeyListener.onKey(this, keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void show() {
        super.show();
        applyWindowParams();
    }

    /**
     * Mutable settings, read by the constructor and again by applyWindowParams on each show.
     */
    public static class DialogParams {
        public int themeRes = ThemeStyles.DEFAULT_THEME;
        public int softInputMode = -1;
        public boolean cancelable;
        public boolean canceledOnTouchOutside;
        public int width; // -10 表示取屏幕宽度的 90%
        public int height;
        public Drawable background; // 弹窗背景
        public float dimAmount; // 背景黑暗度
        public String tag; // 用来判断同一类型的dialog是否已经显示
        public int paddingLeft;
        public int paddingTop;
        public int paddingRight;
        public int paddingBottom;
        public boolean uppercaseButtons; // 是否将button文字转成大写
        // listener
        public DialogInterface.OnDismissListener onDismissListener; // dialog消失回调
        public boolean dimBehind;
        public DialogInterface.OnKeyListener onKeyListener;

        protected String key;

        /**
         * Computed once and cached, so later calls ignore the context argument. Without a tag, the
         * key is the context's toString plus the hash of this object's toString, which by default
         * differs per instance. With a tag, params in the same context share one key and therefore
         * one registered dialog.
         */
        public String getKey(Context context) {
            if (key == null) {
                if (tag == null) {
                    key = context.toString() + toString().hashCode();
                } else {
                    key = context.toString() + tag;
                }
            }
            return key;
        }
    }
}
