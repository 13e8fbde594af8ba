/*
 * Keeps the chosen colour as hue, saturation and brightness in one shared array. setColor fills
 * it, and getColor converts it back to a colour. onDraw paints a saturation/brightness square over
 * the padded area and a hue bar of barHeight below it, a gap apart, and marks the current values
 * in both. onTouchEvent picks the area on finger down, writes that area's components into the
 * array, redraws and reports the new colour.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.util.DensityUtil;

/**
 * Free colour choice: a saturation/brightness square for the current hue over a hue bar. A touch
 * in either moves the colour and tells the listener.
 */
public class ColorPickerView extends View {

    /**
     * Starts at hue 0 with full saturation and brightness.
     */
    private final float[] hsv = new float[]{0f, 1f, 1f};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int barHeight;
    private final int gap;
    /**
     * Decided on ACTION_DOWN and kept for the whole gesture, so a drag that leaves the bar still
     * changes only the hue.
     */
    private boolean touchingBar;
    private OnColorChangedListener listener;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = DensityUtil.dp2px(context, 24);
        gap = DensityUtil.dp2px(context, 12);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(DensityUtil.dp2px(context, 2));
        markPaint.setColor(Color.WHITE);
    }

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    /**
     * The square gets the height that the bottom padding, bar and gap leave over.
     */
    private int squareBottom() {
        return getHeight() - getPaddingBottom() - barHeight - gap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        int bottom = squareBottom();
        // When the padded area is too small for the square, nothing is drawn at all.
        if (right <= left || bottom <= top) {
            return;
        }
        int hueColor = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        Shader saturation = new LinearGradient(left, 0, right, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP);
        Shader value = new LinearGradient(0, top, 0, bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        // Multiplying a top-to-bottom white-to-black gradient by a left-to-right white-to-hue one
        // gives white at top left, the pure hue at top right and black along the bottom.
        paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(left, top, right, bottom, paint);
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            // Hues 0, 60 … 300, then 360 % 360 = 0 again, so the bar starts and ends on the same
            // colour; a null positions array spaces the seven stops evenly.
            hues[i] = Color.HSVToColor(new float[]{i * 60f % 360f, 1f, 1f});
        }
        int barTop = bottom + gap;
        paint.setShader(new LinearGradient(left, 0, right, 0, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(left, barTop, right, barTop + barHeight, paint);
        paint.setShader(null);
        float x = left + hsv[1] * (right - left);
        float y = top + (1f - hsv[2]) * (bottom - top);
        canvas.drawCircle(x, y, barHeight / 3f, markPaint);
        // For example, hue 180 on a 300 px wide bar puts the mark at left + 150.
        float hueX = left + hsv[0] / 360f * (right - left);
        canvas.drawRect(hueX - 2, barTop, hueX + 2, barTop + barHeight, markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        int bottom = squareBottom();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchingBar = event.getY() > bottom;
        }
        // Math.max(1, …) avoids dividing by zero when the width is zero.
        float fx = clamp((event.getX() - left) / Math.max(1, right - left));
        if (touchingBar) {
            // Scaling by 359.9 keeps the hue below 360; fx = 1 gives 359.9.
            hsv[0] = fx * 359.9f;
        } else {
            hsv[1] = fx;
            // Brightness is inverted, so the top of the square is 1 and the bottom is 0.
            hsv[2] = 1f - clamp((event.getY() - top) / Math.max(1, bottom - top));
        }
        invalidate();
        if (listener != null) {
            listener.onColorChanged(getColor());
        }
        // Consumes every event, so the view keeps getting the rest of the gesture.
        return true;
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
