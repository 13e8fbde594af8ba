/*
 * Plays a shared scale-up effect on a view: the view grows from half size to full size around its
 * centre over one second, and the elastic interpolator makes it overshoot and settle. One lazily
 * created instance holds a single ScaleAnimation that is reused for every view.
 */
package app.common;

import app.util.ViewUtils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;

public class ScaleBounceAnimator {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile ScaleBounceAnimator sInstance;

    /**
     * Scales both axes from 0.5 to 1.0, and the pivot of 0.5 relative to the view itself keeps the
     * view's centre fixed.
     */
    private final ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    /**
     * Produces 2^(-10f) * sin((f - p/4) * 2π / p) + 1, a sine wave that decays around 1. With p =
     * 0.4: f = 0 gives sin(-π/2) + 1 = 0; f = 0.1 gives sin(0) + 1 = 1; f = 1 gives about 0.001 *
     * sin(4.5π) + 1 ≈ 1.001.
     */
    public static class ElasticInterpolator implements Interpolator {

        private final float period;

        public ElasticInterpolator(float period) {
            this.period = period;
        }

        @Override
        public float getInterpolation(float f) {
            float f2 = this.period;
            return (float) ((Math.pow(2.0d, (double) (f * -10.0f)) * Math.sin((f - f2 / 4.0f) * 6.283185307179586d / f2)) + 1.0d);
        }
    }

    private ScaleBounceAnimator() {
        this.scaleAnimation.setDuration(1000L);
        this.scaleAnimation.setInterpolator(new ElasticInterpolator(0.4f));
        this.scaleAnimation.setRepeatMode(Animation.REVERSE);
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both passed the outer check from each building an instance.
     */
    public static ScaleBounceAnimator getInstance() {
        if (sInstance == null) {
            synchronized (ScaleBounceAnimator.class) {
                if (sInstance == null) {
                    sInstance = new ScaleBounceAnimator();
                }
            }
        }
        return sInstance;
    }

    /**
     * clearAnimation comes first so that a running bounce is dropped and the shared animation
     * restarts from half size. The background is held in a local, removed while the animation
     * starts, and then set back on the view.
     */
    public void play(View view) {
        Drawable background = view.getBackground();
        ViewUtils.setBackground(view, null);
        view.clearAnimation();
        view.startAnimation(this.scaleAnimation);
        ViewUtils.setBackground(view, background);
    }
}
