/*
 * Draws an equalizer graph: five horizontal grid lines, with the second and fourth dashed, one
 * vertical line per band, and a smooth curve through the band values. updatePath rebuilds the
 * curve whenever the size, band count or data changes, and onDraw only strokes the stored path and
 * the grid. Values are mapped over the range -1 to 1 between the bottom and top edges. Data whose
 * length differs from bandLength is drawn as a flat line through the middle.
 */
package com.prisario.music.view;

import app.util.DensityUtil;

import app.res.values.Styleable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import math.Interpolation;

/**
 * 均衡器图线
 */
public class EqualizerWaveView extends View {
    private final Rect bounds; // 图形显示的边界
    private final Path wavePath; // 波浪路径
    private final Paint axisPaint; // 坐标轴画笔
    private final Paint wavePaint; // 波浪画笔
    private final DashPathEffect dashEffect;
    /**
     * Ten values, so the data matches the default bandLength and a wave shows before any data is
     * set.
     */
    private float[] equalizerData = new float[]{-1f, 0f, 1f, 0f, -1f, 0f, 1f, 0f, -1f, 0f}; // 当前设置的波浪数据
    private int bandLength = 10; // 波浪段数

    public EqualizerWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.bounds = new Rect();
        this.wavePath = new Path();
        // 创建画笔对象
        this.axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.axisPaint.setStyle(Paint.Style.STROKE);
        this.wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.wavePaint.setStyle(Paint.Style.STROKE);

        // 默认宽度
        float axisStrokeWidth = 2f;
        float waveStrokeWidth = 2f;

        // 默认坐标轴颜色和波浪颜色
        int axisColor = Color.WHITE;
        int waveColor = Color.BLUE;

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.EqualizerWaveView);
            // 读取坐标轴自定义样式
            axisStrokeWidth = typedArray.getDimension(1, axisStrokeWidth);
            axisColor = typedArray.getColor(0, axisColor);

            // 读取波浪自定义样式，宽度默认与坐标轴相同
            waveStrokeWidth = typedArray.getDimension(3, axisStrokeWidth);
            waveColor = typedArray.getColor(2, waveColor);
            typedArray.recycle();
        }

        // 设置坐标轴画笔颜色和宽度
        this.axisPaint.setColor(axisColor);
        this.axisPaint.setStrokeWidth(axisStrokeWidth);

        // 设置波浪画笔颜色和宽度
        this.wavePaint.setColor(waveColor);
        this.wavePaint.setStrokeWidth(waveStrokeWidth);

        float dashLength = DensityUtil.dp2px(context, 5);
        this.dashEffect = new DashPathEffect(new float[]{dashLength, dashLength}, 0);
    }

    // 更新波浪路径
    private void updatePath() {
        // Before the first onSizeChanged the bounds are empty and there is nothing to build; the
        // next size change rebuilds the path.
        if (bounds.isEmpty()) {
            return;
        }

        // 清空当前路径，准备重新构建
        wavePath.reset();

        // 移动到起点
        wavePath.moveTo(bounds.left, bounds.centerY());

        // 如果数据无效，绘制一条直线
        if (equalizerData == null || equalizerData.length != bandLength) {
            wavePath.lineTo(bounds.right, bounds.centerY());
            postInvalidate();
            return;
        }

        // 计算每一段的宽度
        float segmentWidth = bounds.width() / (bandLength + 1f);
        // Both control points sit a third of a segment in from their ends, at the height of their
        // own end points, so every point has a horizontal tangent and neighboring curves join
        // smoothly.
        float controlOffset = segmentWidth / 3f;
        float currentX = bounds.left;
        float controlX = currentX;
        float controlY = bounds.centerY();

        for (int i = 0; i < bandLength; i++) {
            float normalizedY = Interpolation.normalize(-1f, 1f, equalizerData[i]);
            float targetX = currentX + segmentWidth;
            float targetY = Interpolation.lerp(bounds.bottom, bounds.top, normalizedY);


            wavePath.cubicTo(controlX + controlOffset, controlY, targetX - controlOffset, targetY, targetX, targetY);


            if (i == bandLength - 1) {
                // After the last band, one more curve returns the line to the middle at the right
                // edge, matching its start at the middle of the left edge.
                wavePath.cubicTo(targetX + controlOffset, targetY, bounds.right - controlOffset, bounds.centerY(), bounds.right, bounds.centerY());
            }

            currentX = targetX;
            controlX = currentX;
            controlY = targetY;
        }

        // 重绘视图
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 计算水平间距
        final float step = bounds.height() / 4f;
        for (int i = 0; i < 5; i++) {
            final float lineY = bounds.top + i * step;
            axisPaint.setPathEffect(i == 1 || i == 3 ? dashEffect : null);
            canvas.drawLine(bounds.left, lineY, bounds.right, lineY, axisPaint);
        }
        final float verticalStep = bounds.width() / (bandLength + 1f);
        for (int i = 0; i < bandLength; i++) {
            final float lineX = bounds.left + (i + 1) * verticalStep;
            canvas.drawLine(lineX, bounds.top, lineX, bounds.bottom, axisPaint);
        }
        canvas.drawPath(wavePath, wavePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        // The bounds are pulled in by half the axis stroke, truncated to whole pixels, so the
        // outer lines are not cut off at the view edge; a 2 px stroke gives a 1 px inset.
        float borderOffset = axisPaint.getStrokeWidth() / 2f;
        bounds.inset((int) borderOffset, (int) borderOffset);
        updatePath();
    }

    public void setBandLength(int bandLength) {
        this.bandLength = bandLength;
        // Changing the band count without matching data draws a flat line until data of that
        // length is set.
        updatePath();
    }

    public void setEqualizerData(float[] equalizerData) {
        this.equalizerData = equalizerData;
        updatePath();
    }
}
