package app.skin;

import android.content.res.ColorStateList;

import app.theme.ColorTheme;

import java.util.List;

/**
 * Foreground colours for a light or a dark background: dark ones on light, white ones on dark.
 */
public class SkinColorHelper {

    /**
     * Half-transparent surface colour laid over the background.
     */
    public static int getColor(boolean light) {
        return light ? 0x80FFFFFF : 0x80000000;
    }

    public static int getTextColor(boolean light) {
        return light ? 0xDE000000 : 0xFFFFFFFF;
    }

    public static int getSecondaryTextColor(boolean light) {
        return light ? 0x8A000000 : 0x99FFFFFF;
    }

    public static int getUnselectedColor(boolean light) {
        return light ? 0x4D000000 : 0x80FFFFFF;
    }

    /**
     * The faint colour of a state that can't be picked.
     */
    public static int getDisabledColor(boolean light) {
        return light ? 0x1F000000 : 0x33FFFFFF;
    }

    public static int getPressedColor(boolean light) {
        return light ? 0x1A000000 : 0x33FFFFFF;
    }

    /**
     * Tint of a select box: the accent when selected, else the unselected colour.
     */
    public static ColorStateList createSelectBoxTint(ColorTheme theme) {
        return new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{theme.getThemeColor(), getUnselectedColor(theme.isLightTheme())});
    }

    public static boolean hasSkinTheme(List<? extends ColorTheme> themes) {
        if (themes != null) {
            for (ColorTheme theme : themes) {
                if (theme.isSkin()) {
                    return true;
                }
            }
        }
        return false;
    }
}
