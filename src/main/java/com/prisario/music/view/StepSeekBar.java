/*
 * A horizontal seek bar whose progress is snapped to multiples of step between 0 and max, drawn as
 * a track, a filled progress part and one marker per step. The constructor reads drawables, limits
 * and sizes from attributes. onMeasure sizes the bar from the step count, and onSizeChanged lays
 * out the track, progress and thumb rectangles that every draw pass reuses, so drawing assumes a
 * size pass has run. A drag shifts progress by the distance moved since the last step change,
 * while a tap with no drag jumps to the tapped point on release. The listener hears touch start
 * and end and each step change made by touch.
 */
package com.prisario.music.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import app.res.values.Styleable;

import app.util.LogUtil;
import app.util.StateSets;

public class StepSeekBar extends View {
    private Rect trackRect = new Rect();
    private Rect progressRect = new Rect();
    private Rect thumbRect = new Rect();
    private Drawable backgroundThumbDrawable;
    private Drawable stepThumbDrawable;
    private Drawable progressDrawable;
    private int thumbSize;
    private int trackHeight;
    /**
     * Fraction of the available measured width used as the width of one step; -1 keeps the fixed
     * width attribute.
     */
    private float widthRatio;
    private int step;
    /**
     * Pixel width of one step interval, used only by onMeasure to size the whole bar.
     */
    private int width;
    private int max;
    private int progress;
    private OnStepChangedListener stepChangedListener;
    /**
     * Set once a move in the current gesture has changed the step, so release applies a relative
     * move instead of a jump to the tapped point.
     */
    private boolean dragging;
    /**
     * Anchor for relative dragging: set on down and moved to the finger each time a move changes
     * the step.
     */
    private float touchDownX;

    public StepSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = getResources().obtainAttributes(attrs, Styleable.StepSeekBar);
        backgroundThumbDrawable = ta.getDrawable(1);
        stepThumbDrawable = ta.getDrawable(8);
        progressDrawable = ta.getDrawable(4);

        progress = ta.getInt(3, 0);
        max = ta.getInt(2, 100);
        step = ta.getInt(0, 5);

        thumbSize = ta.getDimensionPixelSize(9, 48);
        trackHeight = ta.getDimensionPixelSize(5, 6);
        width = ta.getDimensionPixelSize(6, 128);
        widthRatio = ta.getFloat(7, -1);

        ta.recycle();
    }


    private void drawBackground(Canvas canvas) {
        if (progressDrawable != null) {
            Drawable backgroundDrawable;
            if (progressDrawable instanceof LayerDrawable) {
                backgroundDrawable = ((LayerDrawable) progressDrawable).findDrawableByLayerId(android.R.id.background);
                if (backgroundDrawable == null) {
                    return;
                }
                backgroundDrawable.setBounds(trackRect);
            } else {
                progressDrawable.setBounds(trackRect);
                backgroundDrawable = progressDrawable;
            }
            backgroundDrawable.draw(canvas);
        }
    }

    private void drawProgress(Canvas canvas) {
        if (isEnabled() && progressDrawable != null && progress > 0) {
            // The fill grows from the track's left edge; e.g. progress 25 of max 100 on a 300 px
            // track gives a 75 px fill.
            progressRect.right = progressRect.left + (int) ((float) progress / max * trackRect.width());
            Drawable progressDrawable2;
            if (progressDrawable instanceof LayerDrawable) {
                progressDrawable2 = ((LayerDrawable) progressDrawable).findDrawableByLayerId(android.R.id.progress);
                if (progressDrawable2 == null) {
                    return;
                }
                if (progressDrawable2 instanceof ClipDrawable) {
                    progressDrawable2.setBounds(trackRect);
                    // A ClipDrawable keeps the full track bounds and is clipped by level out of
                    // 10000; the 75 of 300 px example gives level 2500.
                    progressDrawable2.setLevel((int) (10000.0f * progressRect.width()) / trackRect.width());
                } else {
                    progressDrawable2.setBounds(progressRect);
                }
            } else {
                progressDrawable.setBounds(progressRect);
                progressDrawable2 = progressDrawable;
            }
            progressDrawable2.draw(canvas);
        }
    }


    private void drawSteps(Canvas canvas) {
        // With max 100 and step 5 there are 20 intervals; on a 300 px track they are 15 px apart,
        // and progress 25 puts the current step at index 5.
        int count = max / step;
        float stepSpacing = (float) trackRect.width() / count;
        int offset = progress / step;
        // The bound is inclusive, so count + 1 markers are drawn, one at each end of the track.
        for (int i = 0; i <= count; i++) {
            // Thumb left starts at the left padding, and the track starts half a thumb further in,
            // so each marker is centred on its track position.
            thumbRect.offsetTo(getPaddingLeft() + (int) (stepSpacing * i), thumbRect.top);
            Drawable drawable;
            // Only the marker at the current step uses the step thumb; every other marker uses the
            // background thumb.
            if (offset < i) {
                drawable = backgroundThumbDrawable;
            } else if (offset == i) {
                drawable = stepThumbDrawable;
            } else {
                drawable = backgroundThumbDrawable;
            }
            if (drawable != null) {
                // Markers up to and including the current step are selected while enabled, so a
                // state-list drawable can tint the passed part.
                drawable.setState(isEnabled() && offset >= i ? StateSets.SELECTED : StateSets.NORMAL);
                drawable.setBounds(thumbRect);
                // getCurrent draws the child that the state just set selects.
                drawable.getCurrent().draw(canvas);
            }
        }
    }

    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        drawProgress(canvas);
        drawSteps(canvas);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (widthRatio != -1) {
            // The ratio is applied to the offered size whatever its mode, replacing the attribute
            // width.
            width = (int) (widthRatio * MeasureSpec.getSize(widthMeasureSpec));
        }
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            // Wanted width is all step intervals plus one thumb and the padding; e.g. 20 steps of
            // 128 px with a 48 px thumb and no padding gives 2608.
            int width1 = (max / step * width) + thumbSize + getPaddingLeft() + getPaddingRight();
            int mMaxWidth = MeasureSpec.getSize(widthMeasureSpec);
            if (LogUtil.DEBUG) {
                Log.e("StepSeekBar", "mMaxWidth:" + mMaxWidth + " width:" + width1);
            }
            // The wanted size is used unless it exceeds a positive limit, in which case the limit
            // wins.
            if (mMaxWidth <= 0 || width1 <= mMaxWidth) {
                mMaxWidth = width1;
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.EXACTLY);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            // Height fits the taller of thumb and track.
            int height1 = Math.max(thumbSize, trackHeight) + getPaddingTop() + getPaddingBottom();
            int mMaxHeight = MeasureSpec.getSize(heightMeasureSpec);
            if (LogUtil.DEBUG) {
                Log.e("StepSeekBar", "mMaxHeight:" + mMaxHeight + " height:" + height1);
            }
            if (mMaxHeight <= 0 || height1 <= mMaxHeight) {
                mMaxHeight = height1;
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        thumbRect.set(0, 0, thumbSize, thumbSize);
        // Top of the track, centred vertically inside the padding.
        int top = ((h - getPaddingTop() - getPaddingBottom() - trackHeight) / 2) + getPaddingTop();
        // The track is inset by half a thumb on each side so the first and last markers are
        // centred on its ends.
        trackRect.set(thumbRect.width() / 2 + getPaddingLeft(), top, w - getPaddingRight() - (thumbRect.width() / 2), trackHeight + top);
        // Progress starts empty; drawProgress sets its right edge on each draw.
        progressRect.set(trackRect.left, trackRect.top, trackRect.left, trackRect.bottom);

        // Only the vertical position is fixed here; drawSteps moves the thumb horizontally for
        // each marker.
        thumbRect.offsetTo(0, getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - thumbSize) / 2);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (LogUtil.DEBUG) {
            Log.d("StepSeekBar", "onTouchEvent:" + event.getX() + " " + event.getY());
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                touchDownX = event.getX();
                if (stepChangedListener != null) {
                    stepChangedListener.onTouchStateChanged(this, true);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // A move applies only the distance since the anchor, not an absolute position.
                handleMoveTouch(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // CANCEL only ends the touch; the touched position is applied on UP alone.
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Progress stays as it is.
                } else if (dragging) {
                    // After a drag, the release finishes the relative move rather than jumping to
                    // where the finger lifted.
                    handleMoveTouch(event.getX(), event.getY());
                } else {
                    handleUpTouch(event.getX(), event.getY());
                }
                if (stepChangedListener != null) {
                    stepChangedListener.onTouchStateChanged(this, false);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void handleMoveTouch(float x, float y) {
        // e.g. a 45 px move on a 300 px track with max 100 is 15 units, so progress 20 becomes 35,
        // which is already a multiple of 5.
        float move = x - touchDownX;
        float percent = move / trackRect.width();
        int newProgress = Math.max(0, progress + Math.round(percent * max));
        newProgress = Math.min(newProgress, max);
        int stepProgress = Math.round((float) newProgress / step) * step;
        if (LogUtil.DEBUG) {
            Log.e("StepSeekBar", "progress:" + newProgress + " stepProgress:" + stepProgress);
        }
        // Moves too small to reach another step leave the anchor alone, so they add up; a 6 px
        // move gives 22, which rounds back to 20.
        if (stepProgress != progress) {
            dragging = true;
            touchDownX = x;
            progress = stepProgress;
            postInvalidate();
            if (stepChangedListener != null) {
                stepChangedListener.onStepChanged(this, progress);
            }
        }
    }

    private void handleUpTouch(float x, float y) {
        // The tap is mapped from the track's left edge; e.g. left 24, width 300, x 105 gives 27,
        // which rounds to step 25.
        int newProgress = Math.max(0, Math.round(max * ((x - trackRect.left) / trackRect.width())));
        newProgress = Math.min(newProgress, max);
        int stepProgress = Math.round((float) newProgress / step) * step;
        if (LogUtil.DEBUG) {
            Log.e("StepSeekBar", "handleUpTouch-->progress:" + newProgress + " stepProgress:" + stepProgress);
        }
        if (stepProgress != progress) {
            touchDownX = x;
            progress = stepProgress;
            postInvalidate();
            if (stepChangedListener != null) {
                stepChangedListener.onStepChanged(this, progress);
            }
        }
    }

    public void setBackgroundThumbDrawable(Drawable backgroundThumbDrawable) {
        this.backgroundThumbDrawable = backgroundThumbDrawable;
        postInvalidate();
    }

    public void setOnStepChangedListener(OnStepChangedListener stepChangedListener) {
        this.stepChangedListener = stepChangedListener;
    }

    public void setProgress(int progress) {
        // Rounds to the nearest step and redraws, but does not notify the listener; e.g. 23 with
        // step 5 becomes 25.
        int newProgress = Math.round((float) progress / step) * step;
        if (LogUtil.DEBUG) {
            Log.e("StepSeekBar", "progress:" + progress + " stepProgress:" + newProgress);
        }
        if (newProgress != this.progress) {
            this.progress = newProgress;
            postInvalidate();
        }
    }

    public void setProgressDrawable(Drawable progressDrawable) {
        this.progressDrawable = progressDrawable;
        postInvalidate();
    }

    public void setStepThumbDrawable(Drawable stepThumbDrawable) {
        this.stepThumbDrawable = stepThumbDrawable;
        postInvalidate();
    }

    /**
     * Receives touch start and end and each step change made by touch; programmatic setProgress is
     * not reported.
     */
    public interface OnStepChangedListener {
        void onTouchStateChanged(StepSeekBar seekBar, boolean touched);

        void onStepChanged(StepSeekBar seekBar, int progress);
    }
}
