/*
 * Square image view that spins its picture like a record while rotation is enabled and the view is
 * attached, and draws a thin circular border inside its padding. An ObjectAnimator drives
 * setDegrees by name; pausing cancels it and saves the play time, and resuming restarts it and
 * seeks back, so the spin continues from the same angle. A new music item resets the angle to
 * zero.
 */
package com.prisario.music.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Keep;

import com.prisario.music.entity.Music;
import com.prisario.music.view.square.SquareImageView;

public class CircleImageView extends SquareImageView {

    private boolean attached;
    private boolean rotateEnabled;
    private long pausedPlayTime;

    private float degrees;
    private ObjectAnimator rotateAnimator;

    private Music music;
    private Paint borderPaint;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The "degrees" property resolves to setDegrees by reflection, which is why that setter is
        // kept; 0 to 359 over 40 000 ms, repeating and linear, is about 9 degrees per second.
        rotateAnimator = ObjectAnimator.ofFloat(this, "degrees", 0, 359);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.setDuration(40000);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0x26000000);
    }

    /**
     * The animator runs only when both flags are true; any other combination pauses it.
     */
    private void calculateAnimatorRunning() {
        if (rotateEnabled && attached) {
            resumeAnimator();
        } else {
            pauseAnimator();
        }
    }

    private void pauseAnimator() {
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            // The saved play time is what resumeAnimator seeks back to.
            pausedPlayTime = rotateAnimator.getCurrentPlayTime();
            rotateAnimator.cancel();
        }
    }

    private void resetAnimator() {
        if (rotateAnimator != null) {
            // While running, cancel plus start restarts from angle 0; when stopped, clearing the
            // saved time and angle makes the next resume begin from the top.
            if (rotateAnimator.isRunning()) {
                rotateAnimator.cancel();
                rotateAnimator.start();
            } else {
                pausedPlayTime = 0;
                setDegrees(0);
            }
        }
    }

    private void resumeAnimator() {
        if (rotateAnimator != null && !rotateAnimator.isRunning()) {
            rotateAnimator.start();
            // The seek comes after start so the restarted spin picks up at the saved angle instead
            // of 0.
            rotateAnimator.setCurrentPlayTime(pausedPlayTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        calculateAnimatorRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The flag is cleared before the check so the animator pauses while the view leaves the
        // window.
        attached = false;
        calculateAnimatorRunning();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2.0f;
        float cy = getHeight() / 2.0f;
        canvas.save();
        // Left padding is used as the stroke width, centered inside the radius: a 100×100 view
        // with padding 4 gives radius 50 and a circle radius of 50 − 2 − 0.5 = 47.5.
        int padding = getPaddingLeft();
        if (padding > 0) {
            float radius = Math.min(cx, cy);
            borderPaint.setStrokeWidth(padding);
            canvas.drawCircle(cx, cy, radius - padding / 2.0f - 0.5f, borderPaint);
        }
        // Rotation is applied after the border is drawn, so only the image turns.
        canvas.rotate(degrees, cx, cy);
        super.onDraw(canvas);
        canvas.restore();
    }

    public void resetStateIfMusicChanged(Music music) {
        // The argument must not be null; the first call always resets because the stored music
        // starts as null.
        if (!music.equals(this.music)) {
            this.music = music;
            resetAnimator();
        }
    }

    @Keep
    public void setDegrees(float degrees) {
        // An unchanged angle skips the redraw.
        if (this.degrees != degrees) {
            this.degrees = degrees;
            invalidate();
        }
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        if (this.rotateEnabled != rotateEnabled) {
            this.rotateEnabled = rotateEnabled;
            calculateAnimatorRunning();
        }
    }

}
