/*
 * Draws a square, spinning album image with an optional circular shadow, turning it once every 20
 * seconds only while rotation is enabled, the view is attached, and both the view and its window
 * are visible. The image is held in its own field rather than handed to ImageView, and onDraw
 * paints it inside mDrawableBounds. recalculateDrawableBounds derives those bounds from size,
 * padding, effect mode and shadow. Size changes and the effect-mode and shadow setters refresh the
 * bounds. Attach, detach and visibility callbacks and setRotateEnabled call
 * calculateAnimatorRunning, which pauses or resumes the animator and keeps the paused play time in
 * mCurrPlayTime.
 */
package com.prisario.music.view;

import app.util.DensityUtil;
import app.util.LogUtil;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.music.entity.Music;

import app.res.DrawableLoader;

/**
 * 专辑封面控件，可旋转，按需播放旋转动画
 */
public class RotationalView extends AppCompatImageView {

    private static final int DURATION = 20000;
    /**
     * Share of the available content square the image takes when not in effect mode.
     */
    private float mDefaultFactor = 1f;// 非发射模式下的缩放比例因子
    private float mEffectModeFactor = 0.7f;// 发射模式下的缩放比例因子
    private boolean isEffectMode = false;// 是否处在发射模式下
    private boolean isShowShadow = false;// 是否显示阴影
    private float mDegrees;// 当前角度
    private ObjectAnimator mObjectAnimator;// 旋转的属性动画
    private boolean mRotateEnabled;// 是否进行旋转
    private boolean mAttachToWindow;// 是否被附加到窗口上
    private long mCurrPlayTime;// 暂停时的动画播放时间
    private Music mMusic;
    private final Rect mDrawableBounds = new Rect();// 动画区域大小
    private Drawable mImageDrawable;// 动画的图像
    /**
     * Extra radius of the shadow ring in pixels, converted from 7dp in the constructor.
     */
    private int mShadowWidth;
    private Paint mShadowPaint;

    public RotationalView(Context context) {
        this(context, null);
    }

    public RotationalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Animates the "degrees" property through setDegrees, 0 to 359 linearly, forever.
        mObjectAnimator = ObjectAnimator.ofFloat(this, "degrees", 0, 359);
        mObjectAnimator.setInterpolator(new LinearInterpolator());
        mObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mObjectAnimator.setDuration(DURATION);
        mShadowWidth = DensityUtil.dp2px(context, 7f);
        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShadowPaint.setColor(0x26000000);
        mShadowPaint.setStyle(Paint.Style.FILL);
    }

    private void calculateAnimatorRunning() {
        // Also requires the view itself and its window to be VISIBLE, so hidden or backgrounded
        // screens stop spinning; onVisibilityChanged and onWindowVisibilityChanged re-run this
        // check.
        boolean runAnimator = mRotateEnabled && mAttachToWindow && getVisibility() == VISIBLE && getWindowVisibility() == VISIBLE;
        if (runAnimator) {
            resumeAnimator();
        } else {
            pauseAnimator();
        }
    }

    private void pauseAnimator() {
        if (mObjectAnimator != null && mObjectAnimator.isRunning()) {
            mCurrPlayTime = mObjectAnimator.getCurrentPlayTime();
            mObjectAnimator.cancel();
        }
    }

    private void recalculateDrawableBounds(int width, int height) {
        // Zero or negative sizes, as before the first layout, leave the previous bounds as they
        // are.
        if (width > 0 && height > 0) {
            int maxContentWidth = width - getPaddingLeft() - getPaddingRight();
            int maxContentHeight = height - getPaddingTop() - getPaddingBottom();
            // Largest square inside the padding; the leftover space in the other axis is split
            // evenly below.
            int size = Math.min(maxContentWidth, maxContentHeight);
            if (isEffectMode) {
                // The compound assignment truncates back to int, e.g. a 280 px square in effect
                // mode becomes 196.
                size *= mEffectModeFactor;
            } else {
                size *= mDefaultFactor;
                if (isShowShadow) {
                    // Shrinks the image so the shadow ring fits; with mShadowWidth 21, 280 becomes
                    // 259.5 and truncates to 259.
                    size = (int) (size - mShadowWidth + 0.5f);
                }
            }
            // If padding or shadow leave no room, the old bounds are kept.
            if (size <= 0) {
                return;
            }
            mDrawableBounds.set(0, 0, size, size);
            // Centres the square in the content area: with 10 px padding, 280 px content and size
            // 196, the left and top edges sit at 52.
            int le = getPaddingLeft() + (maxContentWidth - size) / 2,
                    te = getPaddingTop() + (maxContentHeight - size) / 2;
            mDrawableBounds.offsetTo(le, te);
        }
    }

    private void resumeAnimator() {
        if (mObjectAnimator != null && !mObjectAnimator.isRunning()) {
            // Seeks to the saved time before starting so the spin resumes at the paused angle.
            mObjectAnimator.setCurrentPlayTime(mCurrPlayTime);
            mObjectAnimator.start();
        }
    }

    @Override
    public Drawable getDrawable() {
        return mImageDrawable;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachToWindow = true;
        calculateAnimatorRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttachToWindow = false;
        calculateAnimatorRunning();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Rotation is about the image's centre, which can differ from the view's centre when
        // padding is uneven.
        canvas.rotate(mDegrees, mDrawableBounds.centerX(), mDrawableBounds.centerY());
        // The shadow is drawn only outside effect mode, under the image, reaching mShadowWidth
        // beyond the image's radius.
        boolean result = !isEffectMode && isShowShadow;
        if (result) {
            canvas.drawCircle(mDrawableBounds.centerX(), mDrawableBounds.centerY(),
                    mDrawableBounds.width() / 2f + mShadowWidth, mShadowPaint);
        }
        if (mImageDrawable != null) {
            mImageDrawable.setBounds(mDrawableBounds);
            // Drawing failures are logged and swallowed so one bad drawable doesn't abort the
            // whole frame.
            try {
                mImageDrawable.draw(canvas);
            } catch (Exception e) {
                LogUtil.error("RotationalView", e);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The first pass lets ImageView measure normally; the second forces an exact square of the
        // smaller side.
        int minWidth = Math.min(getMeasuredWidth(), getMeasuredHeight());
        // 取宽高中的较小值，使控件为正方形
        int size = View.MeasureSpec.makeMeasureSpec(minWidth, View.MeasureSpec.EXACTLY);
        super.onMeasure(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        recalculateDrawableBounds(w, h);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        calculateAnimatorRunning();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        calculateAnimatorRunning();
    }

    /**
     * Public here so callers can restart the spin: a running animator jumps back to the start,
     * while a paused one loses its saved time and is set to 0 degrees.
     */
    public void resetAnimator() {
        if (mObjectAnimator != null) {
            if (mObjectAnimator.isRunning()) {
                mObjectAnimator.cancel();
                mObjectAnimator.start();
            } else {
                mCurrPlayTime = 0;
                setDegrees(0);
            }
        }
    }

    public void resetStateIfMusicChanged(Music music) {
        // Requires a non-null music; a different item restarts the angle from zero, the same one
        // leaves it untouched.
        if (!music.equals(this.mMusic)) {
            this.mMusic = music;
            resetAnimator();
        }
    }

    /**
     * Kept from code shrinking because only the animator calls it, by reflection; postInvalidate
     * allows the call from any thread.
     */
    @Keep
    public void setDegrees(float degrees) {
        if (mDegrees != degrees) {
            mDegrees = degrees;
            postInvalidate();
        }
    }

    public void setEffectMode(boolean effectMode) {
        isEffectMode = effectMode;
        // Bounds depend on the mode, so they are recalculated before redrawing; before layout the
        // zero size leaves them unchanged.
        recalculateDrawableBounds(getWidth(), getHeight());
        postInvalidate();
    }

    public void setImageDrawable(int id) {
        // Loads the drawable for a resource id through DrawableLoader and stores it via the
        // overriding setter.
        setImageDrawable(DrawableLoader.getDrawable(getContext(), id));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Not forwarded to ImageView, so scaleType and the superclass's own drawing don't apply to
        // this image.
        mImageDrawable = drawable;
        postInvalidate();
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        if (mRotateEnabled != rotateEnabled) {
            mRotateEnabled = rotateEnabled;
            calculateAnimatorRunning();
        }
    }

    public void setShowShadow(boolean showShadow) {
        // The shadow shrinks the image outside effect mode, hence the recalculation.
        isShowShadow = showShadow;
        recalculateDrawableBounds(getWidth(), getHeight());
        postInvalidate();
    }

}
