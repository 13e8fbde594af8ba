/*
 * Clips its children to a rounded rectangle with a separate radius for each corner. Radii come
 * either from XML, where a single radius overrides the four corner values, or from setRadius,
 * which sets all four alike. onSizeChanged rebuilds the clip path at the view's full size, and
 * dispatchDraw clips the children to it. With no attributes and no setRadius call, clipPath stays
 * null and the children are drawn unclipped.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.res.values.Styleable;

import java.util.Arrays;

/**
 * 支持四个圆角的FrameLayout
 */

public class MyCornerFrameLayout extends FrameLayout {

    // 圆角路径
    private Path clipPath;

    // 圆角矩形形状
    private RectF rect;

    // 四个圆角数组
    private float[] radii = new float[8];

    // 当前view的宽高
    private int width, height;

    public MyCornerFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyCornerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {// 通过自定义样式获取圆角的属性值
            TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.MyCornerFrameLayout);

            //  设置圆角弧度
            if (typedArray.hasValue(0)) {
                // The uniform radius fills all eight entries, and the per-corner attributes are
                // not read.
                Arrays.fill(radii, typedArray.getDimension(0, 0));
            } else {
                float topLeftRadius = typedArray.getDimension(3, 0.0f);
                float topRightRadius = typedArray.getDimension(4, 0.0f);
                float bottomLeftRadius = typedArray.getDimension(1, 0.0f);
                float bottomRightRadius = typedArray.getDimension(2, 0.0f);
                // The entries are x/y pairs in the order Path.addRoundRect uses: top-left,
                // top-right, bottom-right, bottom-left.
                radii[0] = radii[1] = topLeftRadius;
                radii[2] = radii[3] = topRightRadius;
                radii[4] = radii[5] = bottomRightRadius;
                radii[6] = radii[7] = bottomLeftRadius;
            }
            typedArray.recycle();
            clipPath = new Path();
            rect = new RectF();
        }
        // The whole layout, children included, is drawn through a software layer instead of
        // hardware acceleration.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    // 更新裁剪路径
    private void updateClipPath() {
        // clipPath exists once radii are read from attributes or setRadius is called.
        if (clipPath != null && rect != null) {
            // The rectangle covers the full view and ignores padding, so padding does not move the
            // rounded edge.
            rect.set(0, 0, width, height);// 每次更新都把原来的路径清掉
            clipPath.reset();
            clipPath.addRoundRect(rect, radii, Path.Direction.CW);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // 保存画布状态后，使用clipPath对内容进行裁剪，然后调用父类的dispatchDraw()完成布局内所有子视图的绘制，最后恢复画布状态。
        // 即裁剪的是内容，圆角之外不绘制内容，实现裁剪框效果
        if (clipPath != null) {
            canvas.save();
            // Only the children are clipped; the layout's own background is drawn before
            // dispatchDraw and stays square.
            canvas.clipPath(clipPath);
        }
        super.dispatchDraw(canvas);
        if (clipPath != null) {
            canvas.restore();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;// 参数是布局的宽高
        height = h;
        updateClipPath();// 更新裁剪路径
    }

    public void setRadius(float radius) {// 设置圆角弧度
        // The path and rectangle are created here when no XML attributes were given, so such a
        // layout can still be rounded.
        if (clipPath == null) {
            clipPath = new Path();
        }
        if (rect == null) {
            rect = new RectF();
        }
        radii[0] = radius;
        radii[1] = radius;
        radii[2] = radius;
        radii[3] = radius;
        radii[4] = radius;
        radii[5] = radius;
        radii[6] = radius;
        radii[7] = radius;
        updateClipPath();// 更新裁剪路径
        invalidate();// 重绘布局
    }
}
