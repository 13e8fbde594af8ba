/*
 * Computes the FrameLayout params that place a toast's text view inside the content container.
 */
package app.toast;

import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;

public interface ToastLocation {
    LayoutParams createLayoutParams(FrameLayout container, TextView view);
}
