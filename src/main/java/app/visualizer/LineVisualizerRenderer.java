/*
 * Renders a bar spectrum on a VisualizerView. onBoundsChanged sizes the bar count and three
 * drawing areas, updateBars turns levels into line coordinates with falling caps, and onDraw
 * strokes them with one gradient paint. When animation stops, updateTask feeds a single zero level
 * every 120 ms until every cap rests. Line arrays are reallocated whenever barCount changes.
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

/**
 * Draws each bar as vertical line segments, four floats per segment (x0, y0, x1, y1) as
 * Canvas.drawLines expects. barLines holds the bar itself, capLines the small falling cap above
 * it, and reflectionLines a half-alpha mirror below.
 */
public class LineVisualizerRenderer implements VisualizerRenderer {
    private Paint paint;
    private final float baseScale = 6;
    private float strokeWidth;
    private float bottomGap;
    private float unitSize;
    private int barCount;
    private RectF barArea;
    private float density;
    private float peakGap;
    private float minHeight;
    private VisualizerView view;
    private float[] capLines;
    private float[] barLines;
    private RectF peakArea;
    private float[] smoothed;

    public LineVisualizerRenderer(VisualizerView view) {
        this.view = view;
        // unitSize is 1 dp in pixels and is the gap between bars; strokes and the bottom gap are 3
        // dp.
        unitSize = DensityUtil.dp2px(AppHolder.getInstance().getContext(), 1);
        strokeWidth = unitSize * 3;
        bottomGap = unitSize * 3;
        density = unitSize;
        // Caps float 6 dp above their bar, and bars never drop below 3 dp.
        peakGap = baseScale * density;
        minHeight = 3 * density;
        minPeakHeight = this.density;
        barArea = new RectF();
        peakArea = new RectF();
        reflectArea = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
    }

    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            if (capLines == null) return;
            // keep animating until every falling peak has reached the bottom of the bar area
            boolean pause = true;
            for (int i = 0, size = capLines.length / 4; i < size; i++) {
                // barArea.bottom lies where a cap rests above a minimum-height bar, so the loop
                // ends once every idle cap has settled there.
                if (capLines[i * 4 + 3] < barArea.bottom) {
                    pause = false;
                    break;
                }
            }
            if (!pause) {
                // scratch is never written, so it holds one zero level; smoothSpectrum spreads
                // that to every bar, shrinking all bars to minHeight while the caps fall.
                updateBars(scratch, scratch);
                view.postInvalidate();
                view.postDelayed(this, 120);
            }
        }
    };

    @Override
    public void setAnimating(boolean animating) {
        if (animating) {
            view.removeCallbacks(updateTask);
        } else {
            view.postDelayed(updateTask, 120);
        }
    }

    @Override
    public void onBoundsChanged(Rect bounds) {
        LinearGradient gradient = new LinearGradient(bounds.left, 0, bounds.right, 0,
                new int[]{0xFFD91E0E, 0xFFE6CF0C, 0xFF009F0B}, new float[]{0.0f, 0.5f, 1.0f},
                Shader.TileMode.CLAMP);
        paint.setShader(gradient);

        // Floors (width + gap) / (gap + stroke). With 1 dp = 3 px, strokes are 9 px, so a 1080 px
        // width gives 1083 / 12 = 90.25 and 90 bars using 90*9 + 89*3 = 1077 px.
        barCount = (int) ((bounds.width() + unitSize) / (unitSize + strokeWidth) * 10) / 10;
        float areaHeight = (bounds.height() * 0.75f);
        // 调整left坐标使x轴居中
        float left = bounds.left + (bounds.width() - strokeWidth * barCount - unitSize * (barCount - 1)) / 2;
        reflectArea.set(left, bounds.top + areaHeight, bounds.right, bounds.bottom);
        // barArea.height() is the full-scale bar height, reduced by the gaps so that the cap of a
        // level-1 bar still fits below bounds.top.
        barArea.set(left, bounds.top, bounds.right, bounds.top + areaHeight - bottomGap - peakGap - minHeight);
        peakArea.set(left, bounds.top + density + peakGap, bounds.right, bounds.top + areaHeight - bottomGap);
        updateBars(scratch, scratch);
    }

    @Override
    public void updateBars(float[] spectrums, float[] peaks) {
        spectrums = smoothSpectrum(spectrums);
        float[] capLines = getCapLines();
        float[] barLines = getBarLines();
        float[] reflectLines = getReflectionLines();
        int[] peakHoldCounts = getPeakHoldCounts();
        for (int i = 0; i < barCount; i++) {
            float position = (unitSize + strokeWidth) * i + strokeWidth / 2;
            int index = i * 4;
            capLines[index] = capLines[index + 2] = barArea.left + position;
            barLines[index] = barLines[index + 2] = peakArea.left + position;
            reflectLines[index] = reflectLines[index + 2] = barArea.left + position;
            // Example: with barArea 300 px tall, a level of 0.5 gives a 150 px bar, and a level of
            // 0 still gives minHeight.
            float peakHeight = Math.max(barArea.height() * spectrums[i], minHeight);
            barLines[index + 1] = peakArea.bottom - peakHeight;
            barLines[index + 3] = peakArea.bottom;
            reflectLines[index + 1] = reflectArea.top;
            reflectLines[index + 3] = reflectArea.top + Math.max(minPeakHeight, reflectArea.height() * spectrums[i]);
            // Caps fall with growing speed: with hold count c the cap moves down 3c² - 3(c-1)² px.
            // That gives 3, 9 and 15 px on successive updates, and a count of 0 leaves the cap in
            // place once.
            int count = peakHoldCounts[i];
            float top = capLines[index + 3] + count * 3f * count;
            if (count > 1) {
                top -= 3f * (count - 1) * (count - 1);
            }
            float min = barLines[index + 1] - peakGap;
            // A cap below min is set to min and its count reset; this happens when the cap fell
            // past its bar or the bar rose past it. top == 0 catches freshly zeroed arrays after
            // reallocation.
            if (top == 0 || top > min) {
                top = min;
                peakHoldCounts[i] = 0;
            } else {
                peakHoldCounts[i] = count + 1;
            }
            capLines[index + 3] = top;
            capLines[index + 1] = top - density;
        }
    }

    private float minPeakHeight;
    private int[] peakHoldCounts;
    private RectF reflectArea;
    private float[] reflectionLines;
    private final float[] scratch = new float[1];

    @Override
    public void release() {
        view.removeCallbacks(updateTask);
    }

    @Override
    public int getType() {
        return 0;
    }

    public int[] getPeakHoldCounts() {
        // Counts, like the line arrays, are recreated zeroed when barCount changes, which restarts
        // every cap.
        if (peakHoldCounts == null || peakHoldCounts.length != this.barCount) {
            peakHoldCounts = new int[this.barCount];
        }
        return peakHoldCounts;
    }

    public float[] getCapLines() {
        if (capLines == null || capLines.length != 4 * this.barCount) {
            capLines = new float[barCount * 4];
        }
        return capLines;
    }

    public float[] smoothSpectrum(float[] spectrums) {
        if (smoothed == null || smoothed.length != barCount) {
            smoothed = new float[barCount];
        }
        // Spectra of more than 20 bins skip the first six as direct sources: bar i reads bin i +
        // 6, wrapping past the end, scaled by 0.85 plus 15% of the mean of those six bins. With
        // 128 bins, bar 0 reads bin 6 and bar 89 reads bin 95.
        if (spectrums.length > 20) {
            float extra = (spectrums[0] + spectrums[1] + spectrums[2] + spectrums[3] + spectrums[4] + spectrums[5]) / 6 * 0.15f;
            for (int i = 0; i < barCount; i++) {
                float v = spectrums[(i + 6) % spectrums.length];
                smoothed[i] = v * 0.85f + extra;
            }
            SpectrumSmoother.smooth(smoothed, 1);
        } else {
            // Short spectra repeat cyclically across the bars; an empty array with bars present
            // throws ArithmeticException from the modulo.
            for (int i = 0; i < barCount; i++) {
                smoothed[i] = spectrums[i % spectrums.length];
            }
        }
        return smoothed;
    }

    public float[] getBarLines() {
        if (barLines == null || barLines.length != 4 * this.barCount) {
            barLines = new float[barCount * 4];
        }
        return barLines;
    }

    public float[] getReflectionLines() {
        if (reflectionLines == null || reflectionLines.length != 4 * this.barCount) {
            this.reflectionLines = new float[barCount * 4];
        }
        return reflectionLines;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Alpha is set before each drawLines because one paint, with its gradient shader, serves
        // all three sets of lines.
        if (capLines != null) {
            paint.setAlpha(255);
            canvas.drawLines(capLines, paint);
        }
        if (barLines != null) {
            paint.setAlpha(255);
            canvas.drawLines(barLines, paint);
        }
        if (reflectionLines != null) {
            paint.setAlpha(128);
            canvas.drawLines(reflectionLines, paint);
        }
    }
}
