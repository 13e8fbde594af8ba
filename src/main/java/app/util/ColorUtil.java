package app.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

/**
 * Colour state lists and state drawables for themed views. "Selected" is the View selected
 * state, which the screens set on toggles (favourite, select boxes, modes).
 */
public class ColorUtil {

    private static final int[] SELECTED = {android.R.attr.state_selected};
    private static final int[] CHECKED = {android.R.attr.state_checked};
    private static final int[] DISABLED = {-android.R.attr.state_enabled};

    public static ColorStateList createSelectedStateList(int normal, int selected) {
        return new ColorStateList(new int[][]{SELECTED, StateSets.DEFAULT}, new int[]{selected, normal});
    }

    public static ColorStateList createCheckedStateList(int normal, int checked) {
        return new ColorStateList(new int[][]{CHECKED, StateSets.DEFAULT}, new int[]{checked, normal});
    }

    public static ColorStateList createDisabledColorList(int normal, int disabled) {
        return new ColorStateList(new int[][]{DISABLED, StateSets.DEFAULT}, new int[]{disabled, normal});
    }

    /**
     * normal, selected when selected, disabled when not enabled (which wins over selected).
     */
    public static ColorStateList createColorStateList(int normal, int selected, int disabled) {
        return new ColorStateList(new int[][]{DISABLED, SELECTED, StateSets.DEFAULT}, new int[]{disabled, selected, normal});
    }

    /**
     * Drawable counterpart of createColorStateList; a null drawable leaves its state out.
     */
    public static Drawable createSelector(Drawable normal, Drawable selected, Drawable disabled) {
        StateListDrawable drawable = new StateListDrawable();
        if (disabled != null) drawable.addState(DISABLED, disabled);
        if (selected != null) drawable.addState(SELECTED, selected);
        if (normal != null) drawable.addState(StateSets.DEFAULT, normal);
        return drawable;
    }

    /**
     * Two drawable resources: the first for the normal state, the second when selected.
     */
    public static Drawable createSelector(Context context, int[] drawableRes) {
        return createSelector(ContextCompat.getDrawable(context, drawableRes[0]),
                ContextCompat.getDrawable(context, drawableRes[1]), null);
    }

    /**
     * overlay drawn over color, e.g. a half-transparent white lightens color by half.
     */
    public static int blendColor(int color, int overlay) {
        return ColorUtils.compositeColors(overlay, color);
    }
}
