/*
 * Draws a track arc, a progress arc, a round knob and a pointer line at the current step. Touch
 * drives the value: finger down tells the listener the dial is held, moves turn the touch angle
 * into a step, and up or cancel release it. Canvas angles start at three o'clock and run
 * clockwise, so the arc goes from 135° at the lower left through the top to 45° at the lower
 * right.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A dial turned by dragging around its centre, in steps from 0 to max over a 270 degree arc that
 * opens at the bottom. While it is held the listener is told the dial is selected, so the page
 * does not scroll under the finger.
 */
public class RotateStepBar extends View {

    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    public interface OnRotateChangedListener {
        void onRotateChanged(RotateStepBar bar, int progress);

        void onRotateBoxChanged(RotateStepBar bar, boolean isSelected);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private OnRotateChangedListener listener;
    /**
     * With 20 steps over 270°, each step is 13.5°.
     */
    private int max = 20;
    private int progress;

    public RotateStepBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(density * 3);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(0x33FFFFFF);
        // Copies the track's stroke style, width and cap, so only the colour differs.
        progressPaint.set(trackPaint);
        progressPaint.setColor(0xFFFFFFFF);
        knobPaint.setColor(0x1AFFFFFF);
    }

    public void setOnRotateChangedListener(OnRotateChangedListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    /**
     * Clamped to 0..max; the listener is not told.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled dial is drawn at 40% opacity.
        setAlpha(enabled ? 1f : 0.4f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = trackPaint.getStrokeWidth();
        // Inset by the stroke width, so the thick stroke is not clipped at the view's edges.
        arcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        // Example: progress 10 of 20 gives a 135° sweep, which puts the pointer at 270°, straight
        // up.
        float sweep = SWEEP_ANGLE * progress / max;
        canvas.drawArc(arcBounds, START_ANGLE, sweep, false, progressPaint);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = arcBounds.width() / 2 - inset * 2;
        canvas.drawCircle(cx, cy, radius, knobPaint);
        double angle = Math.toRadians(START_ANGLE + sweep);
        // The pointer runs from 40% to 80% of the knob radius along the current angle.
        canvas.drawLine(cx + (float) Math.cos(angle) * radius * 0.4f, cy + (float) Math.sin(angle) * radius * 0.4f,
                cx + (float) Math.cos(angle) * radius * 0.8f, cy + (float) Math.sin(angle) * radius * 0.8f, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled dial takes no touches, and the listener hears nothing.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a parent, such as a scrolling page, from taking over the drag; finger down
                // alone does not change the progress.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onRotateBoxChanged(this, true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onRotateBoxChanged(this, false);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Angles in the gap at the bottom go to the nearer end of the arc.
     */
    private void trackTo(float x, float y) {
        // With y pointing down, atan2 gives -180 to 180 clockwise from three o'clock, the same
        // convention drawArc uses.
        float angle = (float) Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // Example: a touch straight up gives -90°, so (-90 - 135 + 360) % 360 = 135 and the step
        // is round(135 / 270 × 20) = 10.
        float fromStart = (angle - START_ANGLE + 360f) % 360f;
        if (fromStart > SWEEP_ANGLE) {
            // The gap is 90° wide. A touch at 80° gives 305, which is 35 past the end and under
            // 45, so it snaps to the end; 100° gives 325, 55 past, so it snaps to 0.
            fromStart = fromStart - SWEEP_ANGLE < (360f - SWEEP_ANGLE) / 2 ? SWEEP_ANGLE : 0f;
        }
        int step = Math.round(fromStart / SWEEP_ANGLE * max);
        // The listener is told only when the step changes, not on every move.
        if (step != progress) {
            setProgress(step);
            if (listener != null) {
                listener.onRotateChanged(this, progress);
            }
        }
    }
}
