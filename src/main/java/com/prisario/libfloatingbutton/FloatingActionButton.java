/*
 * Draws a circular button: a filled circle that casts a paint shadow, an optional icon centred
 * inside it, and a ripple overlay drawn over the same circle. onMeasure forces a square size with
 * room for the shadow. onSizeChanged turns that size into circleBounds and iconBounds, and onDraw
 * paints the circle, then the icon, then the ripple into those rectangles. Touches toggle the
 * pressed state, which picks the fill colour and is forwarded to the icon and ripple drawables.
 * show and setShown can slide the button up from below its bottom margin, and targetVisibility
 * holds where the latest request ends so repeated requests are dropped.
 */
package com.prisario.libfloatingbutton;

import utils.AnimationEndListener;
import app.util.DensityUtil;
import app.util.DrawableUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

import app.res.DrawableLoader;

import floatingbutton.FloatingButtonStyleable;

public class FloatingActionButton extends View {

    private int shadowRadius; // px
    private int shadowDx; // px
    private int shadowDy; // px
    private int shadowColor; // 阴影色
    private int normalColor; // 按钮的一般背景色
    /**
     * Zero is the default when the attribute is absent and means "no pressed colour": onDraw then
     * fills with normalColor, so a fully transparent pressed colour cannot be chosen.
     */
    private int pressedColor; // 按钮按下去的背景色，如果没有则取按钮正常背景色
    private final int elevation;
    private Drawable imageDrawable; // 按钮的Icon
    private int iconSize; // 按钮的Icon的大小
    private Drawable rippleDrawable; // 涟波效果的图片
    /**
     * Layer type saved when a slide animation starts and restored when it ends; between animations
     * it keeps the last saved value.
     */
    private int savedLayerType = LAYER_TYPE_NONE;
    /**
     * Visibility the latest show or hide request ends in; animateTranslation compares against it
     * to drop a request that ends where the last one already does, and the end listener applies
     * it.
     */
    private int targetVisibility;

    //窗口显示与消失，用于translation showRunnable和hideRunnable根据当前view的高度 往下滑动决定是否隐藏;
    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            // Starts the view shifted down by its own height plus its bottom margin and ends at
            // its laid-out position, so it rises in from beyond its margin area.
            animateTranslation(getHeight() + getMarginBottom(), 0, VISIBLE);
        }
    };

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // Reverse of showRunnable: ends with the view shifted fully down by its height plus
            // bottom margin, then made INVISIBLE.
            animateTranslation(0, getHeight() + getMarginBottom(), INVISIBLE);
        }
    };

    /**
     * Fills the circle as well as casting the shadow, so onDraw resets its colour on every frame
     * to the pressed or normal colour.
     */
    private Paint shadowPaint; // 用于画阴影的Paint
    private final Rect iconBounds = new Rect();
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private final Rect circleBounds = new Rect();

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults in pixels, overridden below by any XML attributes; iconSize stays 0 unless set,
        // and updateBounds then uses 36dp instead.
        shadowRadius = DensityUtil.dp2px(context, 2f);
        shadowDx = DensityUtil.dp2px(context, 0f);
        shadowDy = DensityUtil.dp2px(context, 1f);
        elevation = DensityUtil.dp2px(context, 4f);
        shadowColor = 0x33000000;
        normalColor = 0xff5677fc;
        int rippleColor = 0x33ffffff;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, FloatingButtonStyleable.FloatingActionButton);
            try {
                shadowRadius = a.getDimensionPixelSize(FloatingButtonStyleable.FloatingActionButton_shadowRadius, shadowRadius);
                shadowDx = a.getDimensionPixelSize(FloatingButtonStyleable.FloatingActionButton_shadowDx, shadowDx);
                shadowDy = a.getDimensionPixelSize(FloatingButtonStyleable.FloatingActionButton_shadowDy, shadowDy);
                shadowColor = a.getColor(FloatingButtonStyleable.FloatingActionButton_shadowColor, shadowColor);
                normalColor = a.getColor(FloatingButtonStyleable.FloatingActionButton_normalColor, normalColor);
                pressedColor = a.getColor(FloatingButtonStyleable.FloatingActionButton_pressedColor, pressedColor);
                rippleColor = a.getColor(FloatingButtonStyleable.FloatingActionButton_rippleColor, rippleColor);
                iconSize = a.getDimensionPixelSize(FloatingButtonStyleable.FloatingActionButton_iconSize, iconSize);
                int imageResId = a.getResourceId(FloatingButtonStyleable.FloatingActionButton_image, 0);
                if (imageResId != 0) {
                    imageDrawable = DrawableLoader.getDrawable(context, imageResId);
                }
            } finally {
                // Recycled in finally so the TypedArray is returned even if a lookup throws.
                a.recycle();
            }
        }
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        // The ripple drawable is built once here; rippleColor is not kept in a field, so another
        // colour needs a new drawable through setRippleColor.
        setRippleColor(rippleColor);
        // Seeds targetVisibility from the XML visibility, so an animated show on a button that is
        // already visible is ignored.
        targetVisibility = getVisibility();
    }

    private void updateBounds(int w, int h) {
        // Zero sizes are skipped and leave the previous bounds in place.
        if (w > 0 && h > 0) {
            // 实心圆
            circleBounds.set(getPaddingLeft(), getPaddingTop(),
                    w - getPaddingRight(), h - getPaddingBottom());
            // Shifts the circle against the shadow offset, then shrinks it by the shadow radius on
            // every side so the blur fits in the view. Example: 120 px view, no padding, shadowDx
            // 0, shadowDy 2, shadowRadius 4: (0,0,120,120) becomes (0,-2,120,118), then
            // (4,2,116,114), a 112 px circle.
            circleBounds.offset(-shadowDx, -shadowDy);
            circleBounds.inset(shadowRadius, shadowRadius);
            // Icon
            iconBounds.set(circleBounds);
            int iconSize = this.iconSize;
            if (iconSize == 0) {
                iconSize = DensityUtil.dp2px(getContext(), 36f);
            }
            // Centres an iconSize square in the circle; continuing the example with a 72 px icon,
            // offset is (112 - 72) / 2 = 20, giving (24,22,96,94). An icon wider than the circle
            // makes offset negative, and the inset then grows the rectangle.
            int offset = (iconBounds.width() - iconSize) / 2;
            iconBounds.inset(offset, offset);
        }
    }

    //获得该View在父View中的底部间距
    private int getMarginBottom() {
        int marginBottom = 0;
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Layout params without margins count as a zero bottom margin.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginBottom = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        return marginBottom;
    }

    //根据from to 设置动画，可以往上平滑过渡，也可以往下平滑过渡
    private void animateTranslation(int from, int to, final int visibilityWhenDone) {
        // A request ending in the visibility already targeted returns here, so repeated shows do
        // not restart the slide.
        if (this.targetVisibility == visibilityWhenDone) {
            return;
        }
        this.targetVisibility = visibilityWhenDone;
        // Cancels any running slide before the new one starts; the new target is already recorded
        // above.
        clearAnimation();
        Animation anim = new TranslateAnimation(0,
                0, from, to);
        anim.setDuration(200);
        // Fill-after is off, so after the slide the view is drawn at its laid-out position and the
        // visibility set by the end listener decides whether it is seen.
        anim.setFillAfter(false);
        anim.setInterpolator(this.interpolator);
        anim.setAnimationListener(new AnimationEndListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reads the field, which holds the newest request's target, rather than the
                // visibilityWhenDone this animation was started with.
                setVisibility(targetVisibility);
                setLayerType(savedLayerType, null);
            }

            @Override
            public void onAnimationStart(Animation animation) {
                savedLayerType = getLayerType();
                // Draws in software while sliding and restores the saved type at the end; VISIBLE
                // is set at the start so a slide from INVISIBLE is drawn at all.
                setLayerType(LAYER_TYPE_SOFTWARE, null);
                setVisibility(VISIBLE);
            }
        });
        startAnimation(anim);
    }

    private void setRippleColor(int rippleColor) {
        rippleDrawable = DrawableUtils.createRippleDrawable(0, rippleColor);
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        if (rippleDrawable != null) {
            // Moves the ripple's origin to the touch point.
            rippleDrawable.setHotspot(x, y);
        }
        super.drawableHotspotChanged(x, y);
    }

    @Override
    protected void drawableStateChanged() {
        if (rippleDrawable != null) {
            // Pushes the view's pressed and other states into both drawables so the ripple and a
            // stateful icon react to touches.
            rippleDrawable.setState(getDrawableState());
        }
        if (imageDrawable != null) {
            imageDrawable.setState(getDrawableState());
        }
        super.drawableStateChanged();
    }

    public void show() {
        setShown(true);
    }

    // animate为false时直接显示，不做动画
    public void setShown(boolean animate) {
        // Drops any posted slide that has not run yet, so only the latest call takes effect.
        removeCallbacks(showRunnable);
        removeCallbacks(hideRunnable);
        if (animate) {
            // Posted rather than run at once, so getHeight and the margin are read on a later
            // main-thread pass.
            post(showRunnable);
        } else {
            // Without animation the target is set directly, so a later animated show finds VISIBLE
            // and does nothing.
            targetVisibility = VISIBLE;
            clearAnimation();
            setVisibility(targetVisibility);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //1.绘画圆点
        if (isPressed() && pressedColor != 0) {
            shadowPaint.setColor(pressedColor);
        } else {
            shadowPaint.setColor(normalColor);
        }
        // Radius is half the width of circleBounds; the height is not used.
        canvas.drawCircle(circleBounds.centerX(), circleBounds.centerY(), circleBounds.width() / 2f,
                shadowPaint);
        //2.绘画音乐图标 ，并且在图标中间
        if (imageDrawable != null) {
            // Bounds are set on every draw, so an icon replaced through setImageDrawable picks up
            // iconBounds without extra work.
            imageDrawable.setBounds(iconBounds);
            imageDrawable.draw(canvas);
        }
        //3.绘画圆点彩色层
        if (rippleDrawable != null) {
            rippleDrawable.setBounds(circleBounds);
            rippleDrawable.draw(canvas);
        }
    }

    // AT_MOST时默认56dp，再为阴影留出边距
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            width = DensityUtil.dp2px(getContext(), 56f);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = DensityUtil.dp2px(getContext(), 56f);
        }
        // Takes the smaller side so the view is square, then adds shadow room on both sides: a 112
        // px AT_MOST size with shadowRadius 4 becomes 120. In other modes the spec's own size is
        // used as it is.
        int size = Math.min(width, height);

        if (shadowRadius > 0) {
            size += shadowRadius * 2;
        }

        // Both sides are passed as EXACTLY, so the incoming specs no longer limit the result.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
        );
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds are recomputed only here, so padding changes take effect at the next size change.
        updateBounds(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super handles clicks and long clicks first; the code below only keeps the pressed state
        // and triggers redraws.
        boolean onTouch = super.onTouchEvent(event);
        //实现点击效果与OnClick分离
        if (!isEnabled() || getVisibility() != VISIBLE) {
            return onTouch;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The pressed state selects pressedColor in onDraw and, through
                // drawableStateChanged, reaches the ripple.
                this.setPressed(true);
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                this.setPressed(false);
                invalidate();
                break;
        }
        return onTouch;
    }

    public void setImageDrawable(Drawable drawable) {
        imageDrawable = drawable;
        invalidate();
    }

    public void setImageResource(int imageResId) {
        setImageDrawable(DrawableLoader.getDrawable(getContext(), imageResId));
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        invalidate();
    }

    public void setPressedColor(int pressedColor) {
        this.pressedColor = pressedColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        // Rebuilds the shadow with the stored radius and offsets, which stay as set at
        // construction.
        shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        invalidate();
    }
}
