/*
 * Draws a disc of horizontal rows, each split at the center into a left and a right segment, and
 * recolors the rows from the bottom up in proportion to a level taken from four FFT bins.
 * onFftData reduces each spectrum to one amplitude through an ease-out curve. onDraw paints all
 * rows in the flat color, then repaints them with a gradient inside a clip whose top rises as
 * amplitude grows. After setAnimating(false), decayRunnable squares the amplitude every 120 ms
 * until it reaches zero.
 */
package app.visualizer;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;

import com.prisario.music.model.player.equalizer.VisualizerView;

public class CircleLineRenderer implements VisualizerRenderer {
    /**
     * Drives how much of the disc is recolored; onDraw clamps it to 0..1 before use.
     */
    protected float amplitude;
    private Rect bounds;
    private Path clipPath;
    private Paint bottomPaint;
    /**
     * Gap kept on each side of the vertical center, and the inset of the row ends from the circle.
     */
    private int lineOffset;
    private int lineSpacing;
    private VisualizerView view;
    private int radius;
    private int strokeWidth;
    private Paint topPaint;
    /**
     * One-element input; onFftData treats it as too short and sets amplitude to 0.
     */
    private final float[] fftBuffer = new float[1];
    // Lets the amplitude decay until it vanishes
    private final Runnable decayRunnable = new Runnable() {
        @Override
        public void run() {
            // Squaring shrinks values below 1 quickly: 0.5 becomes 0.25, 0.0625 and 0.0039, then
            // falls under 0.001 and is zeroed, ending the loop after four ticks.
            amplitude *= amplitude;
            if (amplitude < 0.001f) {
                amplitude = 0.0f;
            }
            view.postInvalidate();
            if (amplitude > 0.0f) {
                view.postDelayed(decayRunnable, 120L);
            }
        }
    };

    public CircleLineRenderer(VisualizerView view) {
        // Plain pixel values, not converted from dp.
        this.strokeWidth = 18;
        this.lineOffset = 20;
        this.lineSpacing = 30;
        this.view = view;
        this.bounds = new Rect();
        this.topPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.topPaint.setStyle(Paint.Style.FILL);
        this.topPaint.setColor(-13948114);
        this.topPaint.setStrokeCap(Paint.Cap.ROUND);
        this.topPaint.setStrokeWidth(this.strokeWidth);
        this.clipPath = new Path();
        this.bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.bottomPaint.setStyle(Paint.Style.FILL);
        this.bottomPaint.setColor(-16744334);
        this.bottomPaint.setStrokeCap(Paint.Cap.ROUND);
        this.bottomPaint.setStrokeWidth(this.strokeWidth);
    }

    @Override
    public void setAnimating(boolean animating) {
        // true cancels the pending decay; false schedules it after 120 ms.
        if (animating) {
            this.view.removeCallbacks(this.decayRunnable);
        } else {
            this.view.postDelayed(this.decayRunnable, 120L);
        }
    }

    @Override
    public void onBoundsChanged(Rect bounds) {
        // Uses the largest square centered in the view: 400 × 300 gives radius 150 and a 300 × 300
        // square.
        this.radius = Math.min(bounds.width(), bounds.height()) / 2;
        this.bounds.set(bounds.centerX() - this.radius, bounds.centerY() - this.radius, bounds.centerX() + this.radius, bounds.centerY() + this.radius);
        // The one-element buffer resets amplitude to 0 and requests a redraw.
        onFftData(this.fftBuffer, this.fftBuffer);
        // Vertical gradient running upward from the square's bottom to y 0; null positions spread
        // the three colors evenly.
        this.bottomPaint.setShader(new LinearGradient(0.0f, this.bounds.bottom, 0.0f, 0.0f, new int[]{-16713471, -5632, -65536}, (float[]) null, Shader.TileMode.CLAMP));
    }

    @Override
    public void onFftData(float[] fftData, float[] waveData) {
        if (fftData.length >= 2) {
            float lowDb = Math.max(fftData[1], fftData[2]);
            float midDb = Math.max(fftData[16], fftData[39]);
            // Each pair contributes its larger bin, weighted by 0.3.
            float lowWeighted = lowDb * 0.3f;
            float midWeighted = midDb * 0.3f;
            float mixed = lowWeighted + midWeighted;
            // Levels of 0.01 and up set amplitude directly through the curve: mixed 0.2 gives 1 −
            // 0.8^7 ≈ 0.79. Quieter frames decay it the same way decayRunnable does.
            if (!(mixed < 0.01f)) {
                float curve = easeOut(3.5f, mixed);
                this.amplitude = curve;
            } else {
                this.amplitude *= this.amplitude;
                if (this.amplitude < 0.001f) {
                    this.amplitude = 0.0f;
                }
            }
        } else {
            this.amplitude = 0.0f;
        }
        this.view.postInvalidate();
    }

    @Override
    public void release() {
        this.view.removeCallbacks(this.decayRunnable);
    }

    public float easeOut(float exp, float x) {
        // Both branches compute 1 − (1 − x)^(2 × exp); exp 1 only avoids Math.pow. With 3.5 the
        // power is 7.
        if (exp == 1.0f) {
            return 1.0f - ((1.0f - x) * (1.0f - x));
        }
        return (float) (1.0d - Math.pow(1.0f - x, 2.0f * exp));
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Upper half: rows from the center upward every lineSpacing, stopping a stroke width below
        // the square's top.
        int y = this.bounds.centerY();
        while (y > this.bounds.top + this.strokeWidth) {
            float lineY = y;
            if (y == 0) {
                float startX = this.bounds.centerX() + this.lineOffset;
                Rect rect = this.bounds;
                canvas.drawLine(startX, lineY, rect.right - 10, rect.centerY(), this.topPaint);
            } else {
                // yOff adds half the stroke to the row's distance from center so the outer stroke
                // edge stays on a circle of radius − lineOffset. With radius 150, offset 20 and a
                // row 60 px up, yOff = 69 and hw = √(16900 − 4761) ≈ 110.
                int yOff = (this.bounds.centerY() - y) + (this.strokeWidth / 2);
                int radius = this.radius;
                int offset = this.lineOffset;
                int outerSq = (radius - offset) * (radius - offset);
                int yOffSq = yOff * yOff;
                float hw = (float) Math.sqrt(outerSq - yOffSq);
                // Each row is two segments, from lineOffset on either side of center out to ±hw.
                canvas.drawLine(this.bounds.centerX() + this.lineOffset, lineY, this.bounds.centerX() + hw, lineY, this.topPaint);
                canvas.drawLine(this.bounds.centerX() - this.lineOffset, lineY, this.bounds.centerX() - hw, lineY, this.topPaint);
            }
            y -= this.lineSpacing;
        }
        // The lower half starts one spacing below the center, so the center row is drawn only
        // once.
        int y2 = this.bounds.centerY();
        while (true) {
            y2 += this.lineSpacing;
            if (y2 >= this.bounds.bottom - this.strokeWidth) {
                break;
            }
            int yOff2 = (y2 - this.bounds.centerY()) + (this.strokeWidth / 2);
            int radius = this.radius;
            int offset = this.lineOffset;
            int outerSq = (radius - offset) * (radius - offset);
            int yOffSq = yOff2 * yOff2;
            float vw2 = (float) Math.sqrt(outerSq - yOffSq);
            float startX = this.bounds.centerX() + this.lineOffset;
            canvas.drawLine(startX, (float) y2, this.bounds.centerX() + vw2, y2, this.topPaint);
            canvas.drawLine(this.bounds.centerX() - this.lineOffset, y2, this.bounds.centerX() - vw2, y2, this.topPaint);
        }
        // save and restore keep the clip to the recolor pass.
        canvas.save();
        // Fraction of the square left unlit; amplitude 0.6 gives 0.4.
        float visibleHeightRatio = 1.0f - Math.max(0.0f, Math.min(1.0f, this.amplitude));
        this.clipPath.reset();
        // The clip top scales bounds.bottom by that ratio and moves two strokes down: with bottom
        // 300 and ratio 0.4 it sits at 120 + 36 = 156, reaching down to 282.
        this.clipPath.addRect(this.bounds.left, (this.bounds.bottom * visibleHeightRatio) + (this.strokeWidth * 2), this.bounds.right, this.bounds.bottom - this.strokeWidth, Path.Direction.CW);
        canvas.clipPath(this.clipPath);
        int y3 = this.bounds.centerY();
        while (true) {
            y3 += this.lineSpacing;
            // Same rows as the second loop, but stopping 20 px above the bottom.
            if (y3 >= this.bounds.bottom - 20) {
                break;
            }
            int yOff3 = (y3 - this.bounds.centerY()) + (this.strokeWidth / 2);
            int radius = this.radius;
            int offset = this.lineOffset;
            int outerSq = (radius - offset) * (radius - offset);
            int yOffSq = yOff3 * yOff3;
            float vw3 = (float) Math.sqrt(outerSq - yOffSq);
            canvas.drawLine(this.bounds.centerX() + this.lineOffset, (float) y3, this.bounds.centerX() + vw3, y3, this.bottomPaint);
            canvas.drawLine(this.bounds.centerX() - this.lineOffset, y3, this.bounds.centerX() - vw3, y3, this.bottomPaint);
        }
        // The upper half is repainted only once amplitude reaches 0.5; the clip still decides
        // which of its rows show.
        if (visibleHeightRatio <= 0.5d) {
            int y4 = this.bounds.centerY();
            while (y4 > this.bounds.top + 20) {
                float lineY2 = y4;
                if (y4 == 0) {
                    float startX = this.bounds.centerX() + this.lineOffset;
                    Rect rect2 = this.bounds;
                    canvas.drawLine(startX, lineY2, rect2.right - 10, rect2.centerY(), this.bottomPaint);
                } else {
                    int yOff4 = (this.bounds.centerY() - y4) + (this.strokeWidth / 2);
                    int radius = this.radius;
                    int offset = this.lineOffset;
                    int outerSq = (radius - offset) * (radius - offset);
                    int yOffSq = yOff4 * yOff4;
                    float hw2 = (float) Math.sqrt(outerSq - yOffSq);
                    float startX = this.bounds.centerX() + this.lineOffset;
                    canvas.drawLine(startX, lineY2, this.bounds.centerX() + hw2, lineY2, this.bottomPaint);
                    canvas.drawLine(this.bounds.centerX() - this.lineOffset, lineY2, this.bounds.centerX() - hw2, lineY2, this.bottomPaint);
                }
                y4 -= this.lineSpacing;
            }
        }
        canvas.restore();
    }
}
