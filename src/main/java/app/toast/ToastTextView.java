/*
 * A text view that remembers the orientation it was created in. When a configuration change brings
 * a different orientation, it passes itself to ViewUtils.removeFromParent, so a toast placed for
 * the old orientation is not carried over.
 */
package app.toast;

import app.util.ViewUtils;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.widget.AppCompatTextView;

public class ToastTextView extends AppCompatTextView {
    private int lastOrientation;

    public ToastTextView(Context context) {
        super(context);
        this.lastOrientation = context.getResources().getConfiguration().orientation;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (lastOrientation != newConfig.orientation) {
            lastOrientation = newConfig.orientation;
            ViewUtils.removeFromParent(this);
        }
    }
}
