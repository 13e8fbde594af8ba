/*
 * Recolours a Toolbar and its descendant views from a ColorTheme, and reaches the Toolbar's
 * private title view by reflection. applyTheme and applyThemeWithFilter both lead to
 * applyThemeColors, which sets the title and subtitle colours at once and posts the per-child pass
 * through ViewUtils.postOnPreDraw. That pass makes menu icon drawables mutable and then walks
 * every descendant breadth-first, colouring each one by its tag or type. enableMultiLineTitle uses
 * the reflected title view to allow a two-line, auto-sized title.
 */
package app.common;

import app.util.DensityUtil;
import app.util.DrawableUtils;
import app.util.LogUtil;
import app.util.ViewUtils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;

import app.theme.ColorTheme;
import app.constant.ThemeManager;

import java.lang.reflect.Field;
import java.util.LinkedList;

public class ToolbarUtils {

    /**
     * Reads the private mTitleTextView field. It returns null when the field is unset or cannot be
     * read, and any error, including a failed cast, is logged rather than thrown.
     */
    public static AppCompatTextView getTitleTextView(Toolbar toolbar) {
        try {
            Field declaredField = Toolbar.class.getDeclaredField("mTitleTextView");
            declaredField.setAccessible(true);
            Object obj = declaredField.get(toolbar);
            if (obj != null) {
                return (AppCompatTextView) obj;
            }
            return null;
        } catch (Exception e) {
            LogUtil.error("ToolbarUtils", e);
            return null;
        }
    }

    public static void applyTheme(Toolbar toolbar, ColorTheme colorTheme) {
        applyThemeWithFilter(toolbar, colorTheme, null);
    }

    public static void applyThemeWithFilter(Toolbar toolbar, ColorTheme colorTheme, ViewUtils.ViewFilter viewFilter) {
        applyThemeColors(toolbar, colorTheme, true, viewFilter);
    }

    /**
     * The primary flag chooses the main text colour for the title and the secondary colour
     * otherwise. The subtitle gets the secondary colour in either mode. Children are themed later
     * through the posted pre-draw callback, not during this call.
     */
    public static void applyThemeColors(Toolbar toolbar, ColorTheme colorTheme, boolean primary, ViewUtils.ViewFilter viewFilter) {
        toolbar.setTitleTextColor(primary ? colorTheme.getTextColor() : colorTheme.getSecondaryTextColor());
        toolbar.setSubtitleTextColor(primary ? colorTheme.getSecondaryTextColor() : colorTheme.getSecondaryTextColor());
        ViewUtils.postOnPreDraw(toolbar, () -> applyThemeDeferred(toolbar, colorTheme, primary, viewFilter));
    }

    private static void applyThemeDeferred(Toolbar toolbar, ColorTheme colorTheme, boolean primary, ViewUtils.ViewFilter viewFilter) {
        applyThemeToChildren(toolbar, colorTheme, primary, viewFilter);
    }

    /**
     * The listener removes itself first, so its body runs only once. Returning false cancels that
     * one draw pass, so the title is redrawn with its new settings.
     */
    public static void enableMultiLineTitle(final Toolbar toolbar) {
        toolbar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                toolbar.getViewTreeObserver().removeOnPreDrawListener(this);
                TextView titleView = ToolbarUtils.getTitleTextView(toolbar);
                if (titleView != null) {
                    titleView.setSingleLine(false);
                    titleView.setMaxLines(2);
                    // getAutoSizeMaxTextSize returns -1 when auto-size is off, and in that case
                    // the current text size becomes the upper bound.
                    int max = TextViewCompat.getAutoSizeMaxTextSize(titleView);
                    if (max <= 0) {
                        max = (int) titleView.getTextSize();
                    }
                    int dpToPx = DensityUtil.dp2px(toolbar.getContext(), 2.0f);
                    try {
                        // Let a two-line title shrink by up to 2dp
                        TextViewCompat.setAutoSizeTextTypeWithDefaults(titleView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                        // The size range is [max - 2dp, max] in pixels, since unit 0 is
                        // COMPLEX_UNIT_PX, with a step of 1 dp. For example, at density 3 with a
                        // 60 px title, the range is 54 to 60 px in 3 px steps.
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(titleView, max - dpToPx, max, dpToPx / 2, 0);
                        TextViewCompat.setLineHeight(titleView, (int) titleView.getTextSize());
                    } catch (Exception e) {
                        LogUtil.error("ToolbarUtils", e);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Uses a queue seeded with the toolbar. Children tagged "ignore", or accepted by the filter,
     * are skipped together with their whole subtree because they are never queued. Other tagged
     * views go to ThemeManager with their tag. Untagged ImageViews get a pressed-colour selector
     * and a tint. Clickable TextViews get a selector when their text is empty and a ripple
     * otherwise. Only TextViews with a non-zero id get the text colour and compound-drawable tint.
     */
    public static void applyThemeToChildren(Toolbar toolbar, ColorTheme colorTheme, boolean primary, ViewUtils.ViewFilter viewFilter) {
        tintMenuIcons(toolbar);
        LinkedList linkedList = new LinkedList();
        linkedList.add(toolbar);
        while (!linkedList.isEmpty()) {
            // The cast always holds, because only the toolbar and children that are ViewGroups are
            // ever queued.
            ViewGroup viewGroup = (ViewGroup) linkedList.removeFirst();
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childAt = viewGroup.getChildAt(i);
                Object tag = childAt.getTag();
                if (!"ignore".equals(tag)) {
                    boolean isGroup = childAt instanceof ViewGroup;
                    if (viewFilter == null || !viewFilter.accept(childAt, isGroup)) {
                        if (isGroup) {
                            linkedList.add((ViewGroup) childAt);
                        }
                        if (tag != null) {
                            ThemeManager.getInstance().applyTheme(childAt, colorTheme, null, tag);
                        } else if (childAt instanceof ImageView) {
                            ViewUtils.setBackground(childAt, DrawableUtils.createSelector(0, primary ? colorTheme.getPressedColor() : colorTheme.getPressedColor()));
                            ImageViewCompat.setImageTintList((ImageView) childAt, ColorStateList.valueOf(primary ? colorTheme.getTextColor() : colorTheme.getSecondaryTextColor()));
                        } else if (childAt instanceof TextView) {
                            TextView textView = (TextView) childAt;
                            if (childAt.isClickable()) {
                                ViewUtils.setBackground(childAt, TextUtils.isEmpty(textView.getText()) ? DrawableUtils.createSelector(0, primary ? colorTheme.getPressedColor() : colorTheme.getPressedColor()) : DrawableUtils.createRippleDrawable(0, primary ? colorTheme.getPressedColor() : colorTheme.getPressedColor()));
                            }
                            if (childAt.getId() != 0) {
                                textView.setTextColor(primary ? colorTheme.getTextColor() : colorTheme.getSecondaryTextColor());
                                TextViewCompat.setCompoundDrawableTintList(textView, ColorStateList.valueOf(primary ? colorTheme.getTextColor() : colorTheme.getSecondaryTextColor()));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * mutate separates each menu icon's state from other drawables loaded from the same resource.
     * The item is given the icon again only when mutate returned a different object. No tint is
     * applied here.
     */
    private static void tintMenuIcons(Toolbar toolbar) {
        Menu menu = toolbar.getMenu();
        if (menu != null) {
            int size = menu.size();
            for (int i = 0; i < size; i++) {
                MenuItem item = menu.getItem(i);
                Drawable icon = item.getIcon();
                if (icon != null) {
                    Drawable mutate = icon.mutate();
                    if (icon != mutate) {
                        item.setIcon(mutate);
                    }
                }
            }
        }
    }
}
