package ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Visibility helpers for screens built on a CoordinatorLayout with an app bar.
 */
public class ViewVisibility {

    /**
     * Shows or hides the content of the layout, that is every child but its app bar.
     */
    public static void setContentVisible(CoordinatorLayout layout, boolean visible) {
        if (layout == null) {
            return;
        }
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (!(child instanceof AppBarLayout)) {
                child.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * The app bar of the nearest CoordinatorLayout around the view, or null.
     */
    public static AppBarLayout findAppBarLayout(View view) {
        ViewParent parent = view.getParent();
        while (parent != null && !(parent instanceof CoordinatorLayout)) {
            parent = parent.getParent();
        }
        if (parent != null) {
            ViewGroup layout = (ViewGroup) parent;
            for (int i = 0; i < layout.getChildCount(); i++) {
                if (layout.getChildAt(i) instanceof AppBarLayout) {
                    return (AppBarLayout) layout.getChildAt(i);
                }
            }
        }
        return null;
    }
}
