/*
 * Maps a view's tag string to a coloring for a given theme, so layouts mark views with tags and
 * ThemeManager routes each tagged view here last. applyThemeToView either colors the view directly
 * or picks a background drawable that is set at the end of the method. tintChildren instead walks
 * a container: it themes tagged children the same way and paints untagged icons and text in one
 * given color over a ripple background.
 */
package app.constant;

import app.util.ColorUtil;
import app.util.DensityUtil;
import app.util.DrawableUtils;
import app.util.ViewUtils;

import android.content.res.ColorStateList;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.view.CircleProgressView;
import com.prisario.music.view.MyCornerFrameLayout;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.square.SquareFrameLayout;
import com.prisario.music.view.viewpager.CircleIndicator;
import com.prisario.music.view.index.RecyclerIndexBar;

import app.theme.ColorTheme;
import app.theme.SkinApplyListener;

import app.common.CornerBackgroundFactory;
import app.common.ToolbarUtils;

/**
 * Holds no state, so one instance can serve any number of views.
 */
public class ThemeViewApplier implements SkinApplyListener {

    /**
     * Unselected tabs use the text color; the selected tab and the indicator use the theme color.
     */
    public static void applyTabLayout(TabLayout tabLayout, ColorTheme theme) {
        int themeColor = theme.getThemeColor();
        int defaultColor = theme.getTextColor();
        tabLayout.setTabTextColors(defaultColor, themeColor);
        tabLayout.setSelectedTabIndicatorColor(themeColor);
    }

    /**
     * 调整所有控件的颜色
     *
     * @param container     父控件
     * @param defaultColor  默认的颜色
     * @param rippleColor   点击的ripple颜色
     */
    public void tintChildren(ViewGroup container, int defaultColor, int rippleColor) {
        // Tagged children are themed through applyThemeToView and their subviews are not visited.
        // Untagged children get a ripple background and the default color, and are recursed into
        // if they are groups.
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = container.getChildAt(i);
            Object tag = child.getTag();
            if (tag != null) {
                // Uses ThemeManager's current theme rather than any theme passed in, and ignores
                // whether the tag was recognised.
                applyThemeToView(ThemeManager.getInstance().getTheme(), tag, child);
            } else {
                LightingColorFilter colorFilter;
                if (child instanceof ImageButton) {
                    ViewUtils.setBackground(child, DrawableUtils.createRippleDrawable(0, rippleColor));
                    // Multiplying by defaultColor and adding 1 to blue turns white icon pixels
                    // into about defaultColor and leaves black unchanged.
                    colorFilter = new LightingColorFilter(defaultColor, 1);
                    ((ImageButton) child).setColorFilter(colorFilter);
                } else if (child instanceof ImageView) {
                    ViewUtils.setBackground(child, DrawableUtils.createRippleDrawable(0, rippleColor));
                    colorFilter = new LightingColorFilter(defaultColor, 1);
                    ((ImageView) child).setColorFilter(colorFilter);
                } else if (child instanceof ActionMenuItemView) {
                    // Checked before TextView because ActionMenuItemView is a TextView subclass;
                    // the plain TextView branch would miss its icon.
                    ViewUtils.setBackground(child, DrawableUtils.createRippleDrawable(0, rippleColor));
                    ActionMenuItemView actionItemView = (ActionMenuItemView) child;
                    actionItemView.setTextColor(defaultColor);
                    // Only the left compound drawable is tinted and set back; passing null clears
                    // the top, right and bottom drawables.
                    Drawable drawable = actionItemView.getCompoundDrawables()[0];
                    if (drawable != null) {
                        drawable.setColorFilter(new LightingColorFilter(defaultColor, 1));
                        actionItemView.setCompoundDrawables(drawable, null, null, null);
                    }
                } else if (child instanceof TextView) {
                    ViewUtils.setBackground(child, DrawableUtils.createRippleDrawable(0, rippleColor));
                    ((TextView) child).setTextColor(defaultColor);
                }

                // Untagged groups are recursed with the same colors, so nested icons and text pick
                // them up too.
                if (child instanceof ViewGroup) {
                    tintChildren((ViewGroup) child, defaultColor, rippleColor);
                }
            }
        }
    }

    @Override
    public boolean applyThemeToView(ColorTheme theme, Object tag, View view) {
        Drawable background;
        // Each recognised tag returns true even when the view is not of a type its branch changes,
        // so a handler chain stops here. Only an unknown tag returns false.
        if ("activityBackgroundColor".equals(tag)) {
            background = theme.getIconDrawable();
        } else if ("activityBackgroundColor2".equals(tag)) {
            // This and several later branches cast the theme to DefaultColorTheme and throw for
            // any other ColorTheme.
            DefaultColorTheme defaultTheme = (DefaultColorTheme) theme;
            // Sets a plain color directly, so it returns here instead of going through the
            // background step at the end.
            view.setBackgroundColor(defaultTheme.getBackgroundColor());
            return true;
        } else {
            // Handled by doing nothing: the view keeps whatever background it already has.
            if ("titleBackgroundColor".equals(tag)) return true;
            if ("overlaySpace".equals(tag)) {
                DefaultColorTheme defaultTheme = (DefaultColorTheme) theme;
                background = CornerBackgroundFactory.createOverlay(defaultTheme.getBackgroundColor(), 24);
            } else if ("bottomControlContainer".equals(tag)) {
                DefaultColorTheme defaultTheme = (DefaultColorTheme) theme;
                int overlayColor = defaultTheme.getOverlayColor();
                // A zero overlay leaves the current background untouched rather than clearing it.
                if (overlayColor == 0) return true;
                view.setBackgroundColor(overlayColor);
                return true;
            } else if ("itemTextColor".equals(tag)) {
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(theme.getTextColor());
                    return true;
                } else {
                    if (!(view instanceof ImageView)) return true;
                    ImageViewCompat.setImageTintList(((ImageView) view), ColorStateList.valueOf(theme.getTextColor()));
                    // Only clickable image views get the pressed-color ripple; others keep their
                    // background.
                    if (!view.hasOnClickListeners()) {
                        return true;
                    }
                    background = DrawableUtils.createRippleDrawable(0, theme.getPressedColor());
                }
            } else if ("itemTextColor2".equals(tag)) {
                // A fixed translucent white, independent of the theme.
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(0x99ffffff);
                }
                return true;
            } else if ("itemTextExtraColor".equals(tag)) {
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(theme.getSecondaryTextColor());
                } else {
                    if (!(view instanceof ImageView)) return true;
                    ImageViewCompat.setImageTintList(((ImageView) view), ColorStateList.valueOf(theme.getSecondaryTextColor()));
                }
                return true;
            } else if ("themeColor".equals(tag)) {
                // Tested first, so a PlayStateView gets setColor even if it is also one of the
                // later types.
                if (view instanceof PlayStateView) {
                    ((PlayStateView) view).setColor(theme.getThemeColor());
                } else if (view instanceof ImageView) {
                    ((ImageView) view).setColorFilter(new LightingColorFilter(theme.getThemeColor(), 1));
                } else if (view instanceof TextView) {
                    ((TextView) view).setTextColor(theme.getThemeColor());
                }
                return true;
            } else if ("tabLayout".equals(tag)) {
                // Cast without a type check, so a view with this tag must be a TabLayout.
                applyTabLayout((TabLayout) view, theme);
                return true;
            } else if ("toolbar".equals(tag)) {
                if (view instanceof Toolbar) {
                    ToolbarUtils.applyTheme(((Toolbar) view), theme);
                }
                return true;
            } else if ("selectBox".equals(tag) || "selectAll".equals(tag)) {
                if (!(view instanceof ImageView)) return true;
                // Tint states are built from the secondary text, theme and disabled colors, in the
                // order ColorUtil.createColorStateList takes them.
                ImageViewCompat.setImageTintList(((ImageView) view), ColorUtil.createColorStateList(theme.getSecondaryTextColor(), theme.getThemeColor(), theme.getItemTextDisableColor()));
                return true;
            } else if ("checkBox".equals(tag)) {
                if (!(view instanceof ImageView)) return true;
                // Same three-color tint, but with fixed colors in place of the theme's secondary
                // and disabled ones.
                ImageViewCompat.setImageTintList(((ImageView) view), ColorUtil.createColorStateList(0xffdedede, theme.getThemeColor(), 0xff333333));
                return true;
            } else if ("seekBar".equals(tag)) {
                // A SeekBar gets a theme-colored thumb over a translucent white track. A
                // CircleProgressView gets a white background with theme-colored progress. Other
                // views are left alone.
                if (view instanceof SeekBar) {
                    SeekBar seekBar = (SeekBar) view;
                    seekBar.setThumbColor(theme.getThemeColor());
                    seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(0x4dffffff, theme.getThemeColor(), 4));
                } else if (view instanceof CircleProgressView) {
                    CircleProgressView progress = (CircleProgressView) view;
                    progress.setBackgroundColor(0xffffffff);
                    progress.setProgressColor(theme.getThemeColor());
                }
                return true;
            } else if ("seekBarBlack".equals(tag)) {
                // Unlike seekBar, this tag ignores CircleProgressView and uses a translucent black
                // track.
                if (!(view instanceof SeekBar)) return true;
                SeekBar seekBar = (SeekBar) view;
                seekBar.setThumbColor(theme.getThemeColor());
                seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(0x4d000000, theme.getThemeColor(), 4));
                return true;
            } else if ("recyclerIndexBar".equals(tag)) {
                // Dark themes get translucent white for the first two colors and light themes
                // translucent black; the third color is the theme color.
                if (view instanceof RecyclerIndexBar) {
                    ((RecyclerIndexBar) view).setColors(!theme.isLightTheme() ? 0x1affffff : 0x1a000000, !theme.isLightTheme() ? 0x99ffffff : 0x99000000, theme.getThemeColor());
                }
                return true;
            } else if ("recyclerDividerColor".equals(tag)) {
                view.setBackgroundColor(theme.getDividerColor());
                return true;
            } else if ("musicPlayAlbumContainer".equals(tag)) {
                DefaultColorTheme defaultTheme = (DefaultColorTheme) theme;
                // A theme with a background resource gives the corner frame a 16dp radius and the
                // square frame that resource as its background. Without one, the radius goes to 0
                // and the square frame's background is removed.
                if (defaultTheme.getBackgroundResId() != 0) {
                    if (view instanceof MyCornerFrameLayout) {
                        MyCornerFrameLayout frameLayout = (MyCornerFrameLayout) view;
                        frameLayout.setRadius(DensityUtil.dp2px(view.getContext(), 16.0F));
                    } else if (view instanceof SquareFrameLayout) {
                        view.setBackgroundResource(defaultTheme.getBackgroundResId());
                    }
                    return true;
                }
                if (view instanceof MyCornerFrameLayout) {
                    MyCornerFrameLayout frameLayout = (MyCornerFrameLayout) view;
                    frameLayout.setRadius(DensityUtil.dp2px(view.getContext(), 0.0F));
                } else if (view instanceof SquareFrameLayout) {
                    view.setBackground(null);
                }
                return true;
            } else if ("soundEffect".equals(tag)) {
                // Cast without a check, so the tagged view must be an ImageView; favoriteIcon
                // below has the same rule.
                ImageViewCompat.setImageTintList(((ImageView) view), ColorUtil.createSelectedStateList(theme.getTextColor(), theme.getThemeColor()));
                return true;
            } else if ("favoriteIcon".equals(tag)) {
                // Same as soundEffect, but with a fixed color where the theme color was.
                ImageViewCompat.setImageTintList(((ImageView) view), ColorUtil.createSelectedStateList(theme.getTextColor(), 0xffff5a5a));
                return true;
            } else if ("indicator".equals(tag)) {
                CircleIndicator viewIndicator = (CircleIndicator) view;
                viewIndicator.setSelectedColor(theme.getThemeColor());
                // Unselected dots use one fixed color on light themes and another on dark ones;
                // the selected dot follows the theme color.
                viewIndicator.setUnselectedColor(theme.isLightTheme() ? 0xffa6adb3 : 0x80ffffff);
                return true;
            } else if ("lyricView".equals(tag)) {
                if (view instanceof LyricView) {
                    ((LyricView) view).setCurrentTextColor(theme.getThemeColor());
                }
                return true;
            } else if ("titleColor".equals(tag)) {
                // The one-argument setColorFilter used here and under itemTextDisableColor tints
                // with SRC_ATOP, unlike the LightingColorFilter used for themeColor.
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(theme.getTextColor());
                } else if (view instanceof ImageView) {
                    ((ImageView) view).setColorFilter(theme.getTextColor());
                }
                return true;
            } else if ("itemTextDisableColor".equals(tag)) {
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(theme.getItemTextDisableColor());
                } else if (view instanceof ImageView) {
                    ((ImageView) view).setColorFilter(theme.getItemTextDisableColor());
                }
                return true;
            } else if ("emptyButton".equals(tag)) {
                // The view must be a TextView. Text and compound-drawable tints use the theme
                // color, and the stroke's border color depends on whether the theme is light.
                TextView button = (TextView) view;
                button.setTextColor(theme.getThemeColor());
                TextViewCompat.setCompoundDrawableTintList(button, ColorStateList.valueOf(theme.getThemeColor()));
                background = DrawableUtils.createStrokeDrawable(DensityUtil.dp2px(view.getContext(), 4.0F), DensityUtil.dp2px(view.getContext(), 1.0F), !theme.isLightTheme() ? 0x33ffffff : 0x1a000000, theme.getPressedColor());
            } else if ("itemBackground".equals(tag)) {
                background = DrawableUtils.createSelector(0, theme.getPressedColor());
            } else if ("albumItemBanner".equals(tag)) {
                background = CornerBackgroundFactory.createRounded(0x3d000000, DensityUtil.dp2px(view.getContext(), 4.0F));
            } else {
                // Unknown tag: nothing is changed, and false lets a caller try another handler.
                return false;
            }
        }

        // Reached only by the branches that assigned background: activityBackgroundColor,
        // overlaySpace, clickable itemTextColor images, emptyButton, itemBackground and
        // albumItemBanner.
        ViewUtils.setBackground(view, background);
        return true;
    }
}
