/*
 * Draws a ring of bars around a circle, each bar a radial segment whose ends move out and in by
 * the same amount as its amplitude rises, with outer and inner chains linking neighbouring bars
 * and a gradient disc in the centre sized by the first amplitude. update maps the spectrum to
 * amplitudes, writes all segment coordinates into three reusable arrays and advances the rotation;
 * onDraw rotates the canvas about the centre and paints them. onBoundsChanged stores the area,
 * fills the arrays with a resting frame and installs a sweep gradient centred on it. When playback
 * stops, refreshTask feeds an empty spectrum so the bars settle.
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

public class RadialLineRenderer implements VisualizerRenderer {
    /**
     * Per bar, [0] is the sine and [1] the cosine of its angle; update uses the cosine for x and
     * the sine for y.
     */
    private float[][] unitVectors;
    private Paint paint;
    private Rect bounds;
    private float[] firstLines;
    private float[] secondLines;
    private float[] thirdLines;
    private float[] amplitudes;
    private float strokeWidth;
    /**
     * Every array is sized from this, and the getters reallocate whenever their length no longer
     * matches.
     */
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
                    // The empty spectrum sets every amplitude to zero in one step, so the
                    // following tick finds them all zero and stops reposting.
                    update(emptySpectrum, emptySpectrum);
                    view.postInvalidate();
                    view.postDelayed(this, 120);
                }
            }
        }
    };
    private float rotation;
    private float radius;
    private VisualizerView view;

    public RadialLineRenderer(VisualizerView view) {
        this.view = view;
        strokeWidth = DensityUtil.dp2px(AppHolder.getInstance().getContext(), 2F);
        bounds = new Rect();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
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
        // bounds must be set first because update reads its size and centre.
        this.bounds.set(bounds);
        update(emptySpectrum, emptySpectrum);
        SweepGradient shader = new SweepGradient(bounds.centerX(), bounds.centerY(), new int[]{0xFFFA0F0F, 0xFFF5DC1D, 0xFF10684E, 0xFFFA0F0F}, new float[]{0, 0.25f, 0.75f, 1f});
        paint.setShader(shader);
    }

    @Override
    public void update(float[] spectrum, float[] band) {
        float[] amplitudes = computeAmplitudes(spectrum);
        float[] firstLines = getFirstLines();
        float[] secondLines = getSecondLines();
        float[] thirdLines = getThirdLines();
        float[][] unitVectors = getUnitVectors();
        // For a 200 px square, radius is 100: bars rest at 68 px, and an amplitude of 0.5 moves
        // the outer end to 88 px and the inner end to 48 px.
        float radius = Math.min(bounds.width(), bounds.height()) / 2;
        float lengthShort = 0.68f * radius;
        float lengthRange = 0.4f * radius;
        float startX = bounds.centerX();
        float startY = bounds.centerY();
        for (int i = 0; i < barCount; i++) {
            // Wraps so the last bar links back to the first, closing both chains.
            int ni = (i + 1) % barCount;
            float[] unitVector = unitVectors[i];
            float unitX = unitVector[0];
            float unitY = unitVector[1];
            float value = amplitudes[i] * lengthRange;
            float aXL = startX + unitY * (lengthShort + value);
            float aYL = startY + unitX * (lengthShort + value);
            float aXS = startX + unitY * (lengthShort - value);
            float aYS = startY + unitX * (lengthShort - value);
            float[] unitVectorNext = unitVectors[ni];
            float unitXNext = unitVectorNext[0];
            float unitYNext = unitVectorNext[1];
            float valNext = amplitudes[ni] * lengthRange;
            float bXL = startX + unitYNext * (lengthShort + valNext);
            float bYL = startY + unitXNext * (lengthShort + valNext);
            float bXS = startX + unitYNext * (lengthShort - valNext);
            float bYS = startY + unitXNext * (lengthShort - valNext);
            // Each bar takes four floats, one x0, y0, x1, y1 segment for drawLines: thirdLines
            // spans the bar itself, firstLines joins outer ends and secondLines joins inner ends.
            int startIndex = i * 4;
            thirdLines[startIndex] = aXL;
            thirdLines[startIndex + 1] = aYL;
            thirdLines[startIndex + 2] = aXS;
            thirdLines[startIndex + 3] = aYS;
            firstLines[startIndex] = aXL;
            firstLines[startIndex + 1] = aYL;
            firstLines[startIndex + 2] = bXL;
            firstLines[startIndex + 3] = bYL;
            secondLines[startIndex] = aXS;
            secondLines[startIndex + 1] = aYS;
            secondLines[startIndex + 2] = bXS;
            secondLines[startIndex + 3] = bYS;
        }
        // For radius 100 the disc is 27.2 px at rest and grows to twice that when the first
        // amplitude reaches 1.
        this.radius = lengthShort * 0.4f * (amplitudes[0] + 1);
        // Advances one degree per update and wraps at 360.
        this.rotation = (rotation + 1) % 360;
    }

    @Override
    public void release() {
        view.removeCallbacks(refreshTask);
    }

    @Override
    public int getType() {
        return 1;
    }

    public float[] computeAmplitudes(float[] sources) {
        if (amplitudes == null || amplitudes.length != barCount) {
            amplitudes = new float[barCount];
        }
        for (int i = 0; i < barCount; i++) {
            amplitudes[i] = Math.abs(sources[i % sources.length]);
        }
        // A 513-entry spectrum is sampled bin by bin; any other length is repeated cyclically
        // across the bars.
        if (sources.length == 1024 / 2 + 1) {
            // Picks one spectrum bin per bar and scales it by its level.
            for (int i = 0; i < barCount; i++) {
                // Every eighth bar (m == 0) reads bin n + 5, the rest read n * 7 + 20 + m: bar 8
                // reads bin 6 and bar 9 reads bin 28.
                int m = i % 8, n = i / 8;
                int offset = m == 0 ? n + 5 : n * 7 + 20 + m;
                // Values are capped at 0.6, dropped below 0.2, halved below 0.5 and scaled by 0.3
                // otherwise: 0.3 gives 0.15 and 0.6 gives 0.18.
                float value = Math.min(0.6f, sources[offset % barCount]);
                if (value < 0.2f) {
                    amplitudes[i] = 0;
                } else if (value < 0.5f) {
                    amplitudes[i] = value * 0.5f;
                } else {
                    amplitudes[i] = value * 0.3f;
                }
            }
            SpectrumSmoother.smooth(amplitudes, 2);
        } else {
            for (int i = 0; i < barCount; i++) {
                // With the one-entry empty spectrum every bar gets 0.
                amplitudes[i] = sources[i % sources.length];
            }
        }
        return amplitudes;
    }

    public float[] getSecondLines() {
        if (secondLines == null || secondLines.length != barCount * 4) {
            secondLines = new float[barCount * 4];
        }
        return secondLines;
    }

    public float[][] getUnitVectors() {
        if (unitVectors == null || unitVectors.length != barCount) {
            unitVectors = new float[barCount][2];
            for (int i = 0; i < barCount; i++) {
                // Angle is 2π(i + 1)/96: bar 23 sits at π/2, so with cosine on x and sine on y its
                // line points straight down from the centre on screen.
                float n =(float) (2 * Math.PI * (i + 1) / barCount);
                unitVectors[i][0] = (float) Math.sin(n);
                unitVectors[i][1] = (float) Math.cos(n);
            }
        }
        return unitVectors;
    }

    public float[] getThirdLines() {
        if (thirdLines == null || thirdLines.length != barCount * 4) {
            thirdLines = new float[barCount * 4];
        }
        return thirdLines;
    }

    public float[] getFirstLines() {
        if (firstLines == null || firstLines.length != barCount * 4) {
            firstLines = new float[barCount * 4];
        }
        return firstLines;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn until update has allocated the arrays.
        if (firstLines != null) {
            canvas.save();
            canvas.rotate(rotation, bounds.centerX(), bounds.centerY());
            paint.setStrokeWidth(strokeWidth);
            canvas.drawLines(thirdLines, paint);
            canvas.drawLines(secondLines, paint);
            canvas.drawLines(firstLines, paint);
            // The paint keeps the default fill style, so the disc is filled with the sweep
            // gradient on top of the lines.
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, paint);
            canvas.restore();
        }
    }

}
