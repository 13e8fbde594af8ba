/*
 * Each press keeps one self-posting Runnable alive: ACTION_DOWN records the view and fires the
 * listener once, then the Runnable posts itself again on that view until ACTION_UP or
 * ACTION_CANCEL removes it and clears the pressed view.
 */
package app.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * A press on the view fires onRepeatPress once, and again every interval ms while it is held.
 */
public class LongPressTouchListener implements View.OnTouchListener {

    private final long interval;
    private final OnFastForwardListener listener;
    private View pressed;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            // The null check ends the chain once the press is over.
            if (pressed != null) {
                listener.onRepeatPress(pressed);
                pressed.postDelayed(this, interval);
            }
        }
    };

    public LongPressTouchListener(OnFastForwardListener listener) {
        // Repeats every 100 ms after the longer first wait.
        this(100, listener);
    }

    public LongPressTouchListener(long interval, OnFastForwardListener listener) {
        this.interval = interval;
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = v;
                v.setPressed(true);
                listener.onRepeatPress(v);
                // The first repeat waits longer, so a tap moves one step.
                v.postDelayed(repeat, 500);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.removeCallbacks(repeat);
                v.setPressed(false);
                pressed = null;
                return true;
            // Moves and other actions are consumed too, so the view keeps receiving the gesture
            // until it ends.
            default:
                return true;
        }
    }

    public interface OnFastForwardListener {
        void onRepeatPress(View view);
    }
}
