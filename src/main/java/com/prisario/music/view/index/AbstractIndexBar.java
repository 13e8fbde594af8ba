/*
 * Serves as a helper that its host view drives: the host passes in bounds, draw calls and touch
 * events. Colours and the strip rectangle are state the subclasses share for drawing. A touch that
 * starts inside the strip begins a drag, and each position maps through itemAt to an item that is
 * sent to the listener. The drag ends on up or cancel, or when the bar is detached.
 */
package com.prisario.music.view.index;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical strip along the right edge of its host view that picks an item by touch. Subclasses
 * say which item a height fraction stands for and draw their content over the strip.
 */
abstract class AbstractIndexBar<E> {

    protected final View host;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF strip = new RectF();
    protected int normalColor;
    protected int textColor;
    protected int selectedColor;
    protected boolean attached;
    private RecyclerIndexBar.IndexSelectListener<E> listener;
    private boolean dragging;

    AbstractIndexBar(View host) {
        this.host = host;
    }

    public void setColors(int normalColor, int textColor, int selectedColor) {
        this.normalColor = normalColor;
        this.textColor = textColor;
        this.selectedColor = selectedColor;
        host.invalidate();
    }

    public void setListener(RecyclerIndexBar.IndexSelectListener<E> listener) {
        this.listener = listener;
    }

    public void setBounds(int left, int top, int right, int bottom) {
        // The strip is 24 dp wide on the right edge of the given bounds; the left value is not
        // used.
        float width = host.getResources().getDisplayMetrics().density * 24;
        strip.set(right - width, top, right, bottom);
    }

    public void setAttached(boolean attached) {
        this.attached = attached;
        if (!attached) {
            dragging = false;
        }
    }

    public void computeScroll() {
    }

    public void draw(Canvas canvas) {
        paint.setColor(normalColor);
        float radius = strip.width() / 2;
        // A corner radius of half the width gives the strip round ends.
        canvas.drawRoundRect(strip, radius, radius, paint);
        drawContent(canvas);
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press inside the strip starts a drag; later moves outside it still
                // select, with the fraction clamped to the strip.
                if (!strip.contains(event.getX(), event.getY())) {
                    return false;
                }
                dragging = true;
                select(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    select(event.getY());
                }
                return dragging;
            default:
                // Up, cancel and any other action end the drag and report whether one was in
                // progress.
                boolean handled = dragging;
                dragging = false;
                return handled;
        }
    }

    private void select(float y) {
        // Example: a strip with top 100 and height 400 and a touch at y = 300 gives a fraction of
        // 0.5.
        float fraction = Math.max(0f, Math.min(1f, (y - strip.top) / strip.height()));
        E item = itemAt(fraction);
        // A null item is not reported, but the host is still redrawn.
        if (item != null && listener != null) {
            listener.onSelected(item);
        }
        host.invalidate();
    }

    /**
     * The item at a height fraction (0 top, 1 bottom) of the strip; it becomes the current one.
     */
    protected abstract E itemAt(float fraction);

    protected abstract void drawContent(Canvas canvas);
}
