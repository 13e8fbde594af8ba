package app.util;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.Checkable;
import android.widget.ListView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class ViewUtils {

    /**
     * Decides per view during a walk over a view tree; isGroup tells whether the view is a
     * ViewGroup.
     */
    public interface ViewFilter {
        boolean accept(View view, boolean isGroup);
    }

    public interface ViewPredicate<T> {
        boolean test(T view);
    }

    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    /**
     * A see-through layer that keeps text readable over a picture: white over a light one, black
     * over a dark one.
     */
    public static void setOverlay(View view, boolean light) {
        view.setBackgroundColor(light ? 0x33FFFFFF : 0x33000000);
    }

    public static void setBackgroundColor(View view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * GONE when hidden, VISIBLE otherwise.
     */
    public static void setHidden(View view, boolean hidden) {
        setVisible(view, !hidden);
    }

    /**
     * Shows or hides every view below root, except those the predicate picks (left untouched,
     * with their subtrees). Groups are walked rather than hidden, so a picked view stays
     * reachable.
     */
    public static void setVisibleRecursive(View root, boolean visible, ViewPredicate<View> exclude) {
        if (!(root instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (exclude != null && exclude.test(child)) continue;
            if (child instanceof ViewGroup && containsMatch((ViewGroup) child, exclude)) {
                setVisibleRecursive(child, visible, exclude);
            } else {
                setVisible(child, visible);
            }
        }
    }

    private static boolean containsMatch(ViewGroup group, ViewPredicate<View> predicate) {
        if (predicate == null) return false;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (predicate.test(child) || (child instanceof ViewGroup && containsMatch((ViewGroup) child, predicate))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Enables or disables the view and everything inside it.
     */
    public static void setViewEnabled(View view, boolean enabled) {
        if (view == null) return;
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setViewEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    public static boolean isViewEnabled(View view) {
        return view != null && view.isEnabled();
    }

    /**
     * Checked for a Checkable, selected for any other view.
     */
    public static boolean isViewChecked(View view) {
        if (view instanceof Checkable) {
            return ((Checkable) view).isChecked();
        }
        return view != null && view.isSelected();
    }

    public static void setSelectedState(View view, boolean selected) {
        if (view != null) {
            view.setSelected(selected);
        }
    }

    public static void removeFromParent(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /**
     * Colours the list's dividers and keeps their height.
     */
    public static void setDividerColor(ListView listView, int color) {
        int height = listView.getDividerHeight();
        listView.setDivider(new ColorDrawable(color));
        listView.setDividerHeight(height);
    }

    /**
     * Runs the action once, just before the view is next drawn (when it has been laid out).
     */
    public static void postOnPreDraw(final View view, final Runnable action) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                action.run();
                return true;
            }
        });
    }

    /**
     * Keeps the fragment container above the navigation bar of an edge-to-edge window; the
     * fragments' own status_bar_space views take care of the top.
     */
    public static void setupFragmentContainer(View rootView, int containerId) {
        View container = rootView.findViewById(containerId);
        if (container == null) return;
        ViewCompat.setOnApplyWindowInsetsListener(container, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bars.bottom);
            return insets;
        });
    }
}
