/*
 * A side index bar for a list that draws one of two bars and sends touches to it: a LetterBar to
 * jump by letter, or a PercentBar to fast-scroll by fraction. It draws and takes touches only when
 * showing is allowed and the layer is visible. Scrolling reveals the layer and a 3 s timer hides
 * it again. The timer is paused while a finger is down. setLetters and useFastScroll switch the
 * active bar and clear the other bar's listener.
 */
package com.prisario.music.view.index;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public class RecyclerIndexBar extends View {
    private final LetterBar letterBar;
    private final PercentBar percentBar;
    /**
     * This is the only callback posted for hiding; each path removes it before posting again, so
     * at most one hide is pending.
     */
    private final Runnable hideRunnable = () -> hideLayer();
    private AbstractIndexBar<?> activeBar;

    private boolean allowShown = true;
    private boolean layerVisible = false;
    private boolean touching = false;

    public RecyclerIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        letterBar = new LetterBar(this);
        // Starting colors; setColors later replaces them on both bars.
        letterBar.setColors(0x1affffff, 0xffffffff, 0xff0000ff);
        percentBar = new PercentBar(this);
        percentBar.setColors(0x1affffff, 0, 0xff0000ff);

        activeBar = letterBar;
    }

    private void hideLayer() {
        setLayerVisible(false);
    }

    private void scheduleAutoHide() {
        // No timer is posted while touching, because ACTION_UP posts its own.
        if (layerVisible && allowShown && !touching) {
            removeCallbacks(hideRunnable);
            postDelayed(hideRunnable, 3000);
        }
    }

    private void setAllowShown(boolean allowShown) {
        if (this.allowShown == allowShown) {
            return;
        }
        this.allowShown = allowShown;
        invalidate();

        // Allowing the bar again can start a timer if the layer is already visible.
        scheduleAutoHide();
    }

    private void setLayerVisible(boolean layerVisible) {
        if (this.layerVisible == layerVisible) {
            return;
        }
        this.layerVisible = layerVisible;
        invalidate();

        scheduleAutoHide();
    }

    /**
     * Hides without clearing layerVisible, so the layer draws again once a later call allows
     * showing.
     */
    public void reset() {
        setAllowShown(false);
        letterBar.setListener(null);
        percentBar.setListener(null);
    }

    public boolean isAllowShown() {
        return allowShown;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Only the active bar receives the scroll step.
        activeBar.computeScroll();
    }

    public void showOnScroll(int dy) {
        // A dy of 0 does not reveal the layer, and neither does any scroll while a finger is down.
        if (!allowShown || touching || dy == 0) {
            return;
        }
        setLayerVisible(true);
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, 3000);
    }

    public void setColors(int normalColor, int textColor, int selectedColor) {
        letterBar.setColors(normalColor, textColor, selectedColor);
        percentBar.setColors(normalColor, textColor, selectedColor);
    }

    public void useFastScroll(IndexSelectListener<Float> listener) {
        percentBar.setListener(listener);
        letterBar.setListener(null);
        activeBar = percentBar;
        // Resets touching so that a gesture cut short by the switch cannot block the auto-hide.
        touching = false;
        setAllowShown(true);
    }

    public void setLetters(List<model.IndexLetter> letters, IndexSelectListener<model.IndexLetter> listener) {
        letterBar.setLetters(letters);
        letterBar.setListener(listener);
        percentBar.setListener(null);
        activeBar = letterBar;
        touching = false;
        setAllowShown(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        letterBar.setAttached(true);
        percentBar.setAttached(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        letterBar.setAttached(false);
        percentBar.setAttached(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (allowShown && layerVisible) {
            activeBar.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Zero sizes are skipped, and both bars get the same padded bounds.
        if (w > 0 && h > 0) {
            letterBar.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
            percentBar.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while hidden lets touches pass to the views below.
        if (!layerVisible || !allowShown) {
            return false;
        }
        removeCallbacks(hideRunnable);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touching = false;
            // Lifting or cancelling restarts the 3 s hide timer, while any other action only
            // cancels it through the removal above.
            postDelayed(hideRunnable, 3000);
        }
        return activeBar.onTouchEvent(event);
    }

    public void setCurrentLetter(model.IndexLetter current) {
        letterBar.setCurrentLetter(current);
        removeCallbacks(hideRunnable);
        // This restarts the timer even when the layer is hidden; hiding a layer that is already
        // hidden does nothing.
        postDelayed(hideRunnable, 3000);
    }

    public void setFastScrollPercent(float percent) {
        percentBar.setPercent(percent);
    }

    public interface IndexSelectListener<E> {
        void onSelected(E item);
    }
}
