/*
 * Runnable posted for the toast's duration; when it runs it passes the toast view to
 * ViewUtils.removeFromParent.
 */
package app.toast;

import app.util.ViewUtils;

import android.widget.TextView;

public class DismissTask implements Runnable {
    private final TextView view;

    public DismissTask(TextView view) {
        this.view = view;
    }

    @Override
    public void run() {
        ViewUtils.removeFromParent(view);
    }
}
