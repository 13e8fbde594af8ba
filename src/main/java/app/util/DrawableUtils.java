package app.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

import androidx.core.graphics.ColorUtils;

/**
 * Backgrounds built in code. In the press selectors the pressed colour is drawn over the normal
 * one, so a translucent pressed colour tints the normal colour and an opaque one replaces it.
 */
public class DrawableUtils {

    private static final int[] PRESSED = {android.R.attr.state_pressed};

    /**
     * A flat background: normal, and pressed while pressed.
     */
    public static Drawable createSelector(int normal, int pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(PRESSED, new ColorDrawable(ColorUtils.compositeColors(pressed, normal)));
        drawable.addState(StateSets.DEFAULT, new ColorDrawable(normal));
        return drawable;
    }

    /**
     * createSelector with rounded corners.
     */
    public static Drawable createRoundSelector(int normal, int pressed, float radius) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(PRESSED, createRoundDrawable(radius, ColorUtils.compositeColors(pressed, normal)));
        drawable.addState(StateSets.DEFAULT, createRoundDrawable(radius, normal));
        return drawable;
    }

    /**
     * createSelector in an oval.
     */
    public static Drawable createCircleSelector(int normal, int pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(PRESSED, createOval(ColorUtils.compositeColors(pressed, normal)));
        drawable.addState(StateSets.DEFAULT, createOval(normal));
        return drawable;
    }

    /**
     * A ripple in rippleColor over normal, bounded by the view.
     */
    public static Drawable createRippleDrawable(int normal, int rippleColor) {
        Drawable content = normal == 0 ? null : new ColorDrawable(normal);
        Drawable mask = normal == 0 ? new ColorDrawable(Color.WHITE) : null;
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), content, mask);
    }

    /**
     * createRippleDrawable with rounded corners.
     */
    public static Drawable createRippleDrawable(int normal, int rippleColor, float radius) {
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), createRoundDrawable(radius, normal),
                createRoundDrawable(radius, Color.WHITE));
    }

    public static Drawable createRoundDrawable(float radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    public static Drawable createStrokeDrawable(float radius, int strokeWidth, int strokeColor, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /**
     * An oval of color, size pixels wide and high.
     */
    public static Drawable createCircle(int size, int color) {
        GradientDrawable drawable = createOval(color);
        drawable.setSize(size, size);
        return drawable;
    }

    /**
     * A progress bar drawable: a rounded track in backgroundColor and the progress part in
     * progressColor, under the ids a ProgressBar looks for.
     */
    public static Drawable createProgressDrawable(int backgroundColor, int progressColor, float radius) {
        Drawable progress = new ClipDrawable(createRoundDrawable(radius, progressColor), Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{createRoundDrawable(radius, backgroundColor), progress});
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        return drawable;
    }

    private static GradientDrawable createOval(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }
}
