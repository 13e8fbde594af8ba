/*
 * Five-star rating control that draws one drawable five times, each time in the selected state for
 * stars below the rating. Touches go through a GestureDetector: a tap sets the rating to the star
 * under the finger, and a drag updates it as the finger moves. onSizeChanged centres the row and
 * fills starRects, and both getStarAt and onDraw rely on those rectangles. rateListener hears only
 * changes made by gestures, not setRate.
 */
package com.prisario.music.view;

import app.util.StateSets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;

import app.res.values.Styleable;

import app.res.DrawableLoader;

public class RateView extends View implements GestureDetector.OnGestureListener {
    private Drawable starDrawable;
    private GestureDetector gestureDetector;
    private int rating;
    /**
     * Filled lazily by onSizeChanged and only moved afterwards, since the star size is fixed in
     * the constructor.
     */
    private final Rect[] starRects = new Rect[5];
    private boolean scrolled;
    private int starSize;
    private int starSpacing;
    private OnRateChangeListener rateListener;

    public RateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = getResources().obtainAttributes(attrs, Styleable.RateView);
        int normal = typedArray.getResourceId(1, 0);
        if (normal != 0) {
            starDrawable = DrawableLoader.getDrawable(context, normal);
            if (starDrawable != null) {
                starDrawable = DrawableCompat.wrap(starDrawable);
            }
        }
        rating = typedArray.getInt(0, 0);
        starSize = typedArray.getDimensionPixelSize(2, 48);
        starSpacing = typedArray.getDimensionPixelSize(3, 4);
        typedArray.recycle();
        gestureDetector = new GestureDetector(getContext(), this);
    }

    // Returns the rating for a touch point, or -1 when it lies outside the star row vertically
    private int getStarAt(int x, int y) {
        if (y < starRects[0].top || y > starRects[0].bottom) {
            return -1;
        }
        if (x < starRects[0].left) {
            return 0;
        } else if (x > starRects[4].right) {
            return 5;
        } else {
            // The gap after a star counts toward that star; with starSize 48, spacing 4 and the
            // row at x 10, x = 59 gives 49 / 52 + 1 = 1 and x = 62 gives 2. Touches left of the
            // row give 0 and right of it give 5.
            return (x - starRects[0].left) / (starSize + starSpacing) + 1;
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        scrolled = false;
        // Returning true claims the gesture so the detector keeps receiving its later events.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (starDrawable == null || starSize <= 0) {
            return;
        }
        // One drawable serves all five stars, so its bounds and state are reset just before each
        // star is drawn.
        for (int i = 0; i < 5; i++) {
            starDrawable.setBounds(starRects[i]);
            if (i < rating) {
                starDrawable.setState(StateSets.SELECTED);
            } else {
                starDrawable.setState(StateSets.NORMAL);
            }
            starDrawable.getCurrent().draw(canvas);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any mode other than EXACTLY is replaced by the row's natural size; with starSize 48,
        // spacing 4 and no padding that is 48 * 5 + 4 * 4 = 256 by 48 pixels.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(getPaddingLeft() + getPaddingRight()
                    + starSize * 5 + starSpacing * 4, MeasureSpec.EXACTLY);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(getPaddingTop() + getPaddingBottom()
                            + starSize,
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        int x = (((int) e2.getX()));
        int y = (((int) e2.getY()));
        int rate = getStarAt(x, y);
        // Dragging outside the row's height is ignored, and the listener hears only real changes.
        if (rate != -1) {
            if (rate != rating) {
                rating = rate;
                postInvalidate();
                if (rateListener != null) {
                    rateListener.onRateChanged(rating);
                }
            }
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        int x = (((int) e.getX()));
        int y = (((int) e.getY()));
        int rate = getStarAt(x, y);
        if (rate != -1) {
            if (rate == rating && rate != 0) { // 如果点击已有的星级，则无星级
                rate = 0;
            }
            // Every valid tap notifies the listener, even one that leaves the rating at 0.
            rating = rate;
            postInvalidate();
            if (rateListener != null) {
                rateListener.onRateChanged(rating);
            }
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Centres the row inside the padding both ways; any leftover space is split evenly around
        // the row.
        int top = getPaddingTop()
                + (h - getPaddingTop() - getPaddingBottom() - starSize) / 2;
        int left = getPaddingLeft() + (w - getPaddingLeft()
                - getPaddingRight() - starSize * 5 - starSpacing * 4) / 2;
        for (int i = 0; i < 5; i++) {
            Rect rect = starRects[i];
            if (rect == null) {
                starRects[i] = rect = new Rect(0, 0, starSize, starSize);
            }
            rect.offsetTo(left + i * (starSize + starSpacing), top);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void setOnRateChangeListener(OnRateChangeListener rateListener) {
        this.rateListener = rateListener;
    }

    /**
     * No range check and no listener call; any value above 5 draws all five stars selected.
     */
    public void setRate(int rating) {
        this.rating = rating;
        postInvalidate();
    }

    public void setTint(ColorStateList colorStateList) {
        if (starDrawable != null) {
            DrawableCompat.setTintList(starDrawable, colorStateList);
        }
    }

    public interface OnRateChangeListener {
        void onRateChanged(int rate);
    }
}
