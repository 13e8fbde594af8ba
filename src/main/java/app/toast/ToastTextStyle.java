/*
 * Styles a toast text view with centred text, size and colour, padding, an optional tinted left
 * icon and a background drawable. Unset values are resolved on the first apply and stored back in
 * the fields: -1 paddings, zero icon size and tint, and null drawables. Later applies reuse those
 * stored values.
 */
package app.toast;

import app.util.DensityUtil;
import app.util.DrawableUtils;
import app.util.ViewUtils;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import app.res.DrawableLoader;

public class ToastTextStyle implements ToastStyle {
    private int paddingHorizontal = -1;
    private int paddingVertical = -1;
    private int backgroundColor = 0x66000000;
    private int backgroundRes;
    private Drawable background;
    private int textColor = 0xCCFFFFFF;
    private int textSize = 15;
    private int textSizeUnit = TypedValue.COMPLEX_UNIT_SP;
    private int iconSize;
    private int iconPadding = -1;
    private int iconTint;
    private Drawable icon;
    private int iconRes;

    @Override
    public void apply(TextView view) {
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextSize(textSizeUnit, textSize);
        view.setTextColor(textColor);
        // Each padding is filled in only while it is still -1.
        if (paddingHorizontal == -1) {
            paddingHorizontal = DensityUtil.dp2px(view.getContext(), 10);
        }
        if (paddingVertical == -1) {
            paddingVertical = DensityUtil.dp2px(view.getContext(), 4);
        }
        view.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        // The icon is applied after setTextSize because its default size is the text size in
        // pixels.
        applyIcon(view);
        // The background is built once and cached. A resource that loads as null falls back to the
        // generated circle. Because of the cache, setBackgroundColor after the first apply no
        // longer changes the background.
        if (background == null) {
            if (backgroundRes != 0) {
                background = DrawableLoader.getDrawable(view.getContext(), backgroundRes);
            }
            if (background == null) {
                background = DrawableUtils.createCircle(DensityUtil.dp2px(view.getContext(), 36), backgroundColor);
            }
        }
        ViewUtils.setBackground(view, background);
    }

    protected void applyIcon(TextView view) {
        if (icon == null && iconRes != 0) {
            icon = DrawableLoader.getDrawable(view.getContext(), iconRes);
        }
        if (icon != null) {
            if (iconTint == 0) iconTint = textColor;
            // mutate() gives this drawable its own state, so the tint does not spread to other
            // users of the same resource drawable.
            icon = icon.mutate();
            DrawableCompat.setTint(icon, iconTint);
            if (iconSize == 0) iconSize = (int) view.getTextSize();
            if (iconPadding == -1) iconPadding = DensityUtil.dp2px(view.getContext(), 8);
            // setCompoundDrawables draws with the bounds as set, so they must be set first; a 15
            // sp text size at a scaled density of 2 gives a 30 px square icon.
            icon.setBounds(0, 0, iconSize, iconSize);
            view.setCompoundDrawablePadding(iconPadding);
            view.setCompoundDrawables(icon, null, null, null);
        }
    }

    public ToastTextStyle setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public ToastTextStyle setPaddingHorizontal(int paddingHorizontal) {
        this.paddingHorizontal = paddingHorizontal;
        return this;
    }

    public ToastTextStyle setPaddingVertical(int paddingVertical) {
        this.paddingVertical = paddingVertical;
        return this;
    }
}
