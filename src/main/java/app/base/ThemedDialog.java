/*
 * Base for dialogs styled from the current colour theme. The background is the theme's card
 * drawable. After the view is created, the view and this listener go to ThemeManager.applyTheme.
 * applyThemeToView maps each known string key to text colours, icon tints, press selectors,
 * dividers, check boxes or edit-field colours, and returns false for any other key.
 */
package app.base;

import app.util.ColorUtil;
import app.util.DrawableUtils;
import app.util.EditTextUtils;
import app.util.ViewUtils;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.base.BaseDialog;
import com.prisario.music.activity.base.BaseActivity;

import app.theme.ColorTheme;
import app.theme.SkinApplyListener;
import app.constant.ThemeManager;

/**
 * 主题对话框
 */
public abstract class ThemedDialog extends BaseDialog<BaseActivity> implements SkinApplyListener {

    @Override
    protected Drawable getDialogBackground() {
        return ThemeManager.getInstance().getTheme().getCardDrawable();
    }

    /**
     * Unlike the bottom dialogs, an unknown key returns false here rather than going to a parent
     * class.
     */
    @Override
    public boolean applyThemeToView(ColorTheme theme, Object item, View view) {
        if ("dialogTitle".equals(item)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
            } else if (view instanceof ImageView) {
                androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTextColor()));
            }
            return true;
        } else if ("dialogMessage".equals(item)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getSecondaryTextColor());
            } else if (view instanceof ImageView) {
                androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getSecondaryTextColor()));
            }
            return true;
        } else if ("dialogButton".equals(item)) {
            // A button gets the theme colour as its text and a press selector as its background. A
            // non-text view is skipped but still reported as handled.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getThemeColor());
                ViewUtils.setBackground(view, DrawableUtils.createSelector(0, theme.getPressedColor()));
            }
            return true;
        } else if ("dialogItemBackground".equals(item)) {
            ViewUtils.setBackground(view, DrawableUtils.createSelector(0, theme.getPressedColor()));
            return true;
        } else if ("dialogItem".equals(item)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
                ViewUtils.setBackground(view, DrawableUtils.createSelector(0, theme.getPressedColor()));
            }
            return true;
        } else if ("dialogSelectBox".equals(item)) {
            // An ImageView is tinted by selected state and a check box by checked state; both go
            // from the secondary text colour to the theme colour.
            if (view instanceof ImageView) {
                androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createSelectedStateList(theme.getSecondaryTextColor(), theme.getThemeColor()));
            } else if (view instanceof AppCompatCheckBox) {
                AppCompatCheckBox checkBox = (AppCompatCheckBox) view;
                checkBox.setTextColor(theme.getSecondaryTextColor());
                androidx.core.widget.CompoundButtonCompat.setButtonTintList(checkBox, ColorUtil.createCheckedStateList(theme.getSecondaryTextColor(), theme.getThemeColor()));
            }
            return true;
        } else if ("dialogDividerColor".equals(item)) {
            // A ListView gets the colour as its row divider drawable, and any other view gets it
            // as its background.
            if (view instanceof ListView) {
                ((ListView) view).setDivider(new ColorDrawable(theme.getDividerColor()));
            } else {
                view.setBackgroundColor(theme.getDividerColor());
            }
            return true;
        } else if ("dialogEditText".equals(item)) {
            // The cast is unchecked, so a view tagged dialogEditText must be an EditText.
            EditTextUtils.applyColors((EditText) view, theme.getTextColor(), theme.getThemeColor());
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so that the content view exists when the theme is applied.
        ThemeManager.getInstance().applyTheme(view, this);
    }
}
