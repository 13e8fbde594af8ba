/*
 * Shows an image that spins around the view's centre once every 20 seconds while rotation is
 * enabled and the view is attached to a window, and draws a translucent ring along its edge. An
 * ObjectAnimator drives the "degrees" property through setDegrees, which stores the angle and
 * redraws, and onDraw rotates the canvas by that angle. calculateAnimatorRunning combines the two
 * flags into a pause or a resume. mCurrPlayTime carries the animator's position across a pause so
 * the spin continues from where it stopped.
 */
package com.prisario.music.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.music.entity.Music;

/**
 * 专辑封面控件，可旋转，按需播放旋转动画
 */
public class RotationalImageView extends AppCompatImageView {

    /**
     * Length of one full turn in milliseconds.
     */
    private static final int DURATION = 20000;
    private float mDegrees;// 当前角度
    private ObjectAnimator mObjectAnimator;// 旋转的属性动画
    private boolean mRotateEnabled;// 是否进行旋转
    private boolean mAttachToWindow;// 是否被附加到窗口上
    private long mCurrPlayTime;// 暂停时的动画播放时间
    private Paint mPaint;
    private boolean isShowEdge = true;
    private Music mMusic;

    public RotationalImageView(Context context) {
        this(context, null);
    }

    public RotationalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The animator finds setDegrees by the property name "degrees", so that setter must keep
        // its name; it sweeps 0 to 359 linearly and repeats forever.
        mObjectAnimator = ObjectAnimator.ofFloat(this, "degrees", 0, 359);
        mObjectAnimator.setInterpolator(new LinearInterpolator());
        mObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mObjectAnimator.setDuration(DURATION);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(0x26ffffff);
        // The ring is as thick as the left padding read at construction; later padding changes
        // don't alter it.
        mPaint.setStrokeWidth(getPaddingLeft());
        mPaint.setStyle(Paint.Style.STROKE);
    }

    private void calculateAnimatorRunning() {
        // Runs only when rotation is enabled and the view is in a window; any other combination
        // pauses.
        boolean runAnimator = mRotateEnabled && mAttachToWindow;
        if (runAnimator) {
            resumeAnimator();
        } else {
            pauseAnimator();
        }
    }

    private void pauseAnimator() {
        if (mObjectAnimator != null && mObjectAnimator.isRunning()) {
            // Saves the position before cancelling so resumeAnimator can seek back to it.
            mCurrPlayTime = mObjectAnimator.getCurrentPlayTime();
            mObjectAnimator.cancel();
        }
    }

    private void resetAnimator() {
        if (mObjectAnimator != null) {
            // A running animator is restarted from 0 degrees; a stopped one has its saved time and
            // angle zeroed so the next resume starts fresh.
            if (mObjectAnimator.isRunning()) {
                mObjectAnimator.cancel();
                mObjectAnimator.start();
            } else {
                mCurrPlayTime = 0;
                setDegrees(0);
            }
        }
    }

    private void resumeAnimator() {
        if (mObjectAnimator != null && !mObjectAnimator.isRunning()) {
            mObjectAnimator.start();
            mObjectAnimator.setCurrentPlayTime(mCurrPlayTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachToWindow = true;
        calculateAnimatorRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttachToWindow = false;
        calculateAnimatorRunning();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        canvas.save();
        canvas.rotate(mDegrees, w / 2f, h / 2f);
        super.onDraw(canvas);
        canvas.restore();
        if (isShowEdge) {
            float cx = w / 2f, cy = h / 2f;
            // Drawn after restore so the ring doesn't turn; subtracting the stroke keeps it inside
            // the view, e.g. 200x200 with stroke 10 gives radius 95 and an outer edge at 100.
            canvas.drawCircle(cx, cy, (Math.min(w, h) - mPaint.getStrokeWidth()) / 2f, mPaint);
        }
    }

    public void resetStateIfMusicChanged(Music music) {
        // music must not be null, since equals is called on it; the first call always differs from
        // the initial null and resets the spin.
        if (!music.equals(this.mMusic)) {
            this.mMusic = music;
            resetAnimator();
        }
    }

    @Keep
    public void setDegrees(float degrees) {
        if (mDegrees != degrees) {
            mDegrees = degrees;
            invalidate();
        }
    }

    public void setRingColor(int color) {
        mPaint.setColor(color);
        postInvalidate();
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        if (mRotateEnabled != rotateEnabled) {
            mRotateEnabled = rotateEnabled;
            calculateAnimatorRunning();
        }
    }

    public void setShowEdge(boolean showEdge) {
        isShowEdge = showEdge;
        postInvalidate();
    }
}
