/*
 * Draws the spectrum as thin vertical lines across the middle half of the view: one line per bar
 * centered on the midline, or in mirror mode an opaque upper half and a fainter lower half.
 * onBoundsChanged sets the horizontal gradient, the bar count and the drawing area. onFftData
 * rewrites the endpoint arrays that Canvas.drawLines consumes, and onDraw only draws them.
 * setAnimating(false) starts a 120 ms loop that recomputes from the one-element buffer while any
 * line top remains above the center.
 */
package app.visualizer;

import app.util.AppHolder;
import app.util.DensityUtil;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.prisario.music.model.player.equalizer.VisualizerView;

public class LinesRenderer implements VisualizerRenderer {
    private float[] barValues;
    private int barCount;
    private float barGap;
    private float barWidth;
    private RectF bounds;
    /**
     * Lower halves in mirror mode; it stays null otherwise, so onDraw skips it.
     */
    private float[] mirrorLines;
    private boolean mirror;
    private Paint paint;
    /**
     * Four floats per bar, x0, y0, x1, y1, as drawLines expects; y0 is the upper end in both
     * modes.
     */
    private float[] primaryLines;
    private VisualizerView view;
    private final float[] fftBuffer = new float[1];
    // Keeps animating while any line still reaches above the center
    private Runnable animator = new Runnable() {
        @Override
        public void run() {
            boolean aboveCenter = false;
            if (primaryLines != null) {
                for (int i = 0; i < primaryLines.length / 4; i++) {
                    // Only the primary lines' upper end is checked. Each pass recomputes from the
                    // one-element buffer and redraws every 120 ms.
                    if (primaryLines[(i * 4) + 1] < bounds.centerY()) {
                        aboveCenter = true;
                        break;
                    }
                }
                // Once every primary top sits at or below the center, the loop stops rescheduling.
                if (aboveCenter) {
                    onFftData(fftBuffer, fftBuffer);
                    view.postInvalidate();
                    view.postDelayed(animator, 120L);
                }
            }
        }
    };

    public LinesRenderer(VisualizerView view, boolean mirror) {
        this.view = view;
        this.mirror = mirror;
        this.barGap = DensityUtil.dp2px(AppHolder.getInstance().getContext(), 1.0f);
        this.barWidth = this.barGap * 2.0f;
        this.bounds = new RectF();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStrokeWidth(this.barWidth);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void setAnimating(boolean animating) {
        if (animating) {
            this.view.removeCallbacks(this.animator);
        } else {
            this.view.postDelayed(this.animator, 120L);
        }
    }

    @Override
    public void onBoundsChanged(Rect bounds) {
        Shader shader;
        if (this.mirror) {
            shader = new LinearGradient(bounds.left, 0.0f, bounds.right, 0.0f, new int[]{-16736501, -1650932, -2548210}, new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP);
        } else {
            shader = new LinearGradient(bounds.left, 0.0f, bounds.right, 0.0f, new int[]{-11546020, -12274198, -11304449, -7723009, -4903992, -1677787, -137403, -11020212}, new float[]{0.0f, 0.14f, 0.28f, 0.42f, 0.56f, 0.7f, 0.85f, 1.0f}, Shader.TileMode.CLAMP);
        }
        this.paint.setShader(shader);
        // Same flooring count as BarsRenderer: 300 px with a 1 px gap and 2 px lines gives 301 / 3
        // = 100.3 → 100 lines.
        this.barCount = (int) (((bounds.width() + this.barGap) / (this.barGap + this.barWidth)) * 10.0f) / 10;
        float barAreaHeight = bounds.height() * 0.5f;
        // Keeps the middle half of the height: 400 px tall gives a 200 px area inset 100 px top
        // and bottom.
        this.bounds.set(bounds.left, bounds.top + ((bounds.height() - barAreaHeight) / 2.0f), bounds.right, bounds.bottom - ((bounds.height() - barAreaHeight) / 2.0f));
        // Fills the line arrays at the new size before the first draw.
        onFftData(this.fftBuffer, this.fftBuffer);
    }

    @Override
    public void onFftData(float[] fftData, float[] waveData) {
        float[] spectrum = resampleSpectrum(fftData);
        float[] vectors = getPrimaryLines();
        SpectrumSmoother.smooth(spectrum, 1);
        // factor is the vertical center of the area; a value of 1 reaches its edge, so a height of
        // 200 and a value of 0.5 put the end 50 px from center.
        float factor = this.bounds.centerY();
        if (this.mirror) {
            for (int i = 0; i < this.barCount; i++) {
                // x is the middle of each slot, where a slot is one line width followed by one
                // gap.
                float left = this.bounds.left + ((this.barGap + this.barWidth) * i + this.barWidth / 2.0f);
                vectors[(i * 4) + 1] = factor - ((spectrum[i] * this.bounds.height()) / 2.0f);
                vectors[(i * 4) + 3] = factor;
                vectors[(i * 4) + 0] = left;
                vectors[(i * 4) + 2] = left;
            }
            float[] vectors1 = getMirrorLines();
            for (int i2 = 0; i2 < this.barCount; i2++) {
                float left2 = this.bounds.left + ((this.barGap + this.barWidth) * i2 + this.barWidth / 2.0f);
                vectors1[(i2 * 4) + 3] = factor + ((spectrum[i2] * this.bounds.height()) / 2.0f);
                vectors1[(i2 * 4) + 1] = factor;
                vectors1[(i2 * 4) + 0] = left2;
                vectors1[(i2 * 4) + 2] = left2;
            }
            // Mirror mode returns here, so primaryLines carries only the upper halves.
            return;
        }
        for (int i3 = 0; i3 < this.barCount; i3++) {
            float left3 = this.bounds.left + ((this.barGap + this.barWidth) * i3 + this.barWidth / 2.0f);
            // Without mirror, one line spans both sides of the center.
            vectors[(i3 * 4) + 3] = factor + ((spectrum[i3] * this.bounds.height()) / 2.0f);
            vectors[(i3 * 4) + 1] = factor - ((spectrum[i3] * this.bounds.height()) / 2.0f);
            vectors[(i3 * 4) + 0] = left3;
            vectors[(i3 * 4) + 2] = left3;
        }
    }

    public float[] resampleSpectrum(float[] fftData) {
        if (this.barValues == null || this.barValues.length != this.barCount) {
            this.barValues = new float[this.barCount];
        }
        // Copies bins with wrapping and no remapping: bar i reads bin i % length, so the
        // one-element buffer gives every bar the same value.
        for (int index = 0; index < this.barCount; index++) {
            this.barValues[index] = fftData[index % fftData.length];
        }
        return this.barValues;
    }

    public float[] getPrimaryLines() {
        // Reallocated at four floats per bar whenever barCount changes.
        if (this.primaryLines == null || this.primaryLines.length != this.barCount * 4) {
            this.primaryLines = new float[this.barCount * 4];
        }
        return this.primaryLines;
    }

    public float[] getMirrorLines() {
        if (this.mirrorLines == null || this.mirrorLines.length != this.barCount * 4) {
            this.mirrorLines = new float[this.barCount * 4];
        }
        return this.mirrorLines;
    }

    @Override
    public void release() {
        this.view.removeCallbacks(this.animator);
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (this.primaryLines != null) {
            // Alpha is reset each frame because the mirror pass leaves the shared paint at 143,
            // about 56%.
            this.paint.setAlpha(255);
            canvas.drawLines(this.primaryLines, this.paint);
        }
        if (this.mirrorLines != null) {
            this.paint.setAlpha(143);
            canvas.drawLines(this.mirrorLines, this.paint);
        }
    }
}
