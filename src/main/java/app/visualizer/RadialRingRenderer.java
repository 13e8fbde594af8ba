/*
 * Draws a ring of bars that grow outward from a fixed circle and turn one degree per update, plus
 * four thin concentric rings that expand from the centre while fading in and out. update maps the
 * spectrum to amplitudes and writes one segment per bar into a reusable coordinate array; onDraw
 * rotates the canvas, paints the bars at full opacity, then the rings, whose phase comes from the
 * rotation. onBoundsChanged stores the area, fills a resting frame and installs a sweep gradient
 * centred on it. When playback stops, refreshTask feeds an empty spectrum so the bars shrink to
 * nothing.
 */
package app.visualizer;

import app.util.AppHolder;
import app.util.DensityUtil;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SweepGradient;

import com.prisario.music.model.player.equalizer.VisualizerView;

public class RadialRingRenderer implements VisualizerRenderer {
    private VisualizerView view;
    private float[][] unitVectors;
    private Paint paint;
    private Rect bounds;
    private float[] lineCoords;
    private float[] amplitudes;
    private float strokeWidth;
    private int barCount = 96;
    private final float[] emptySpectrum = new float[1];
    // Keeps redrawing with an empty spectrum until all amplitudes are zero.
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (amplitudes != null) {
                boolean allZero = true;
                for (int i = 0; i < amplitudes.length; i++) {
                    if (amplitudes[i] != 0) {
                        allZero = false;
                        break;
                    }
                }
                if (!allZero) {
                    // One empty update zeroes every amplitude, so the next tick stops the loop.
                    update(emptySpectrum, emptySpectrum);
                    view.postInvalidate();
                    view.postDelayed(this, 120);
                }
            }
        }
    };
    private float rotation;
    private float radius;
    /**
     * Starting phases of the four rings, a quarter cycle apart, so they stay spread across the
     * expansion at any moment.
     */
    private float[] circleOffsets = {0, 0.25f, 0.5f, 0.75f};

    public RadialRingRenderer(VisualizerView view) {
        this.view = view;
        strokeWidth = DensityUtil.dp2px(AppHolder.getInstance().getContext(), 3F);
        bounds = new Rect();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
        paint.setAlpha(128);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void setRunning(boolean start) {
        if (start) {
            view.removeCallbacks(refreshTask);
        } else {
            view.postDelayed(refreshTask, 120);
        }
    }

    @Override
    public void onBoundsChanged(Rect bounds) {
        this.bounds.set(bounds);
        update(emptySpectrum, emptySpectrum);
        SweepGradient shader = new SweepGradient(bounds.centerX(), bounds.centerY(), new int[]{0xFFFA0F0F, 0xFFF5DC1D, 0xFF10684E, 0xFFFA0F0F}, new float[]{0, 0.25f, 0.75f, 1f});
        paint.setShader(shader);
    }

    @Override
    public void update(float[] spectrum, float[] band) {
        float[] amplitudes = computeAmplitudes(spectrum);
        float[] lines = getLineCoords();
        float[][] unitVectors = getUnitVectors();
        // For radius 100 each bar starts 68 px from the centre and extends outward only, to 108 px
        // at amplitude 1.
        float radius = Math.min(bounds.width(), bounds.height()) / 2;
        float lengthShort = 0.68f * radius;
        float lengthRange = 0.4f * radius;
        float startX = bounds.centerX();
        float startY = bounds.centerY();
        for (int i = 0; i < barCount; i++) {
            float[] unitVector = unitVectors[i];
            float unitX = unitVector[0];
            float unitY = unitVector[1];
            float value = amplitudes[i] * lengthRange;
            int startIndex = i * 4;
            lines[startIndex] = startX + unitY * lengthShort;
            lines[startIndex + 1] = startY + unitX * lengthShort;
            lines[startIndex + 2] = startX + unitY * (lengthShort + value);
            lines[startIndex + 3] = startY + unitX * (lengthShort + value);
        }
        // Largest ring radius: 54.4 px for radius 100, inside the base of the bars.
        this.radius = lengthShort * 0.8f;
        this.rotation = (rotation + 1) % 360;
    }

    @Override
    public void release() {
        view.removeCallbacks(refreshTask);
    }

    @Override
    public int getType() {
        return 3;
    }

    public float[] computeAmplitudes(float[] sources) {
        if (amplitudes == null || amplitudes.length != barCount) {
            amplitudes = new float[barCount];
        }
        for (int i = 0; i < barCount; i++) {
            amplitudes[i] = Math.abs(sources[i % sources.length]);
        }
        if (sources.length == 1024 / 2 + 1) {
            // Picks one spectrum bin per bar and scales it by its level.
            int lead = 5, size = 513 - lead, flip = (int) Math.ceil((float) barCount / 513) * 513;
            for (int i = 0; i < barCount; i++) {
                float value = sources[(i + lead + flip) % size];
                float rate = 1;
                // Quiet bins are cut to a tenth and middle bins boosted: 0.05 gives 0.005, 0.2
                // gives 0.26, 0.5 gives 0.55, and 0.6 or more stays as is before the 0.95 cap.
                if (value < 0.1f) {
                    rate = 0.1f;
                } else if (value < 0.3f) {
                    rate = 1.3f;
                } else if (value < 0.6f) {
                    rate = 1.1f;
                }
                amplitudes[i] = Math.min(0.95f, value * rate);
            }
            // The scaled array then goes through SpectrumSmoother.smooth with the argument 3
            // before it is returned.
            SpectrumSmoother.smooth(amplitudes, 3);
        } else {
            // With the one-entry empty spectrum every bar gets 0.
            for (int i = 0; i < barCount; i++) {
                amplitudes[i] = sources[i % sources.length];
            }
        }
        return amplitudes;
    }

    public float[] getLineCoords() {
        if (lineCoords == null || lineCoords.length != barCount * 4) {
            lineCoords = new float[barCount * 4];
        }
        return lineCoords;
    }

    public float[][] getUnitVectors() {
        if (unitVectors == null || unitVectors.length != barCount) {
            unitVectors = new float[barCount][2];
            for (int i = 0; i < barCount; i++) {
                float n =(float) (2 * Math.PI * (i + 1) / barCount);
                unitVectors[i][0] = (float) Math.sin(n);
                unitVectors[i][1] = (float) Math.cos(n);
            }
        }
        return unitVectors;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (lineCoords != null) {
            canvas.save();
            // Reset each frame because the ring loop below leaves the stroke at 1 px and alpha at
            // the last ring's value.
            paint.setStrokeWidth(strokeWidth);
            paint.setAlpha(255);
            // The rotation turns the bars; the centred rings look the same at any angle.
            canvas.rotate(rotation, bounds.centerX(), bounds.centerY());
            canvas.drawLines(lineCoords, paint);
            paint.setStrokeWidth(1);
            // growth runs from 0 to 5 as rotation goes from 0 to 360, so each ring completes five
            // expansions per full turn.
            float growth = rotation / 360 * 5;
            for (int i = 0, size = circleOffsets.length; i < size; i++) {
                float offset = circleOffsets[i] + growth;
                // rate is the fractional phase: it sets both the ring radius and an alpha that
                // rises from 0 to 255 at mid-size and back to 0 at full size. At rotation 36,
                // growth is 0.5 and the rates are 0.5, 0.75, 0 and 0.25, giving alphas of 255,
                // about 180, 0 and about 180.
                float rate = offset - (int) offset;
                paint.setAlpha((int) (255 * Math.sin(rate * Math.PI)));
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius * rate, paint);
            }
            canvas.restore();
        }
    }

}
