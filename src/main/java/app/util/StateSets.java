package app.util;

/**
 * State sets for Drawable.setState and ColorStateList specs.
 */
public class StateSets {

    /** Spec that matches any state; keep it last in a ColorStateList. */
    public static final int[] DEFAULT = new int[0];

    /** No state: draws a selector's default item. */
    public static final int[] NORMAL = new int[0];

    public static final int[] SELECTED = {android.R.attr.state_selected};

    public static final int[] FOCUSED = {android.R.attr.state_focused};

    public static final int[] ENABLED = {android.R.attr.state_enabled};

    public static final int[] DISABLED = new int[0];
}
