/*
 * Each call builds a new parameter object and fills its colours from the theme that ThemeManager
 * holds at that moment. A later theme change does not touch parameters that were built earlier.
 * The list overload starts from the plain list set-up and adds only the title and the items.
 */
package app.common;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import app.constant.ThemeManager;
import app.dialog.CustomDialog;
import app.dialog.ListDialogBuilder;
import app.theme.ColorTheme;
import app.util.DrawableUtils;

import java.util.List;

/**
 * Dialog parameters pre-set to the current theme's colours; callers fill in the texts and
 * listeners and show them with CustomDialog.showDialog or ListDialogBuilder.show.
 */
public class DialogBuilders {

    public static CustomDialog.CustomDialogParams createDialog(Context context) {
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        CustomDialog.CustomDialogParams params = CustomDialog.CustomDialogParams.create(context);
        params.background = theme.getCardDrawable();
        params.titleColor = theme.getTextColor();
        // A transparent title background lets the card drawable set above show through behind the
        // title.
        params.titleBackgroundColor = Color.TRANSPARENT;
        params.titleDividerColor = theme.getDividerColor();
        params.messageColor = theme.getSecondaryTextColor();
        // The message background is also transparent, so the whole dialog shows one card surface.
        params.messageBackgroundColor = Color.TRANSPARENT;
        params.dividerColor = theme.getDividerColor();
        params.positiveButtonTextColor = theme.getThemeColor();
        params.negativeButtonTextColor = theme.getSecondaryTextColor();
        // The positive and negative buttons get separate createSelector calls, so each one holds
        // its own background object.
        params.positiveButtonBackground = DrawableUtils.createSelector(0, theme.getPressedColor());
        params.negativeButtonBackground = DrawableUtils.createSelector(0, theme.getPressedColor());
        return params;
    }

    public static ListDialogBuilder.DialogView createListDialog(Context context) {
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        ListDialogBuilder.DialogView view = new ListDialogBuilder.DialogView();
        view.width = -10;
        view.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The dialog can be dismissed with back or by touching outside it, and the content behind
        // it is dimmed to 0.3.
        view.cancelable = true;
        view.canceledOnTouchOutside = true;
        view.dimAmount = 0.3f;
        view.background = theme.getCardDrawable();
        view.textColor = theme.getTextColor();
        view.accentColor = theme.getThemeColor();
        return view;
    }

    public static ListDialogBuilder.DialogView createListDialog(Context context, String title, List<String> items) {
        ListDialogBuilder.DialogView view = createListDialog(context);
        view.title = title;
        // The list is kept by reference, so changes made to it before the dialog is shown still
        // appear.
        view.items = items;
        return view;
    }
}
