/*
 * Styles a toast's text view; ToastHelper calls it before computing placement.
 */
package app.toast;

import android.widget.TextView;

public interface ToastStyle {
    void apply(TextView view);
}
