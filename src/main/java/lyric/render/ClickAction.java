package lyric.render;

import android.view.View;

import app.util.ClickGuard;

/**
 * A click listener that drops a tap coming too soon after an accepted one (ClickGuard).
 */
public abstract class ClickAction implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (ClickGuard.canClick()) {
            onAction(v);
        }
    }

    protected abstract void onAction(View v);
}
