/*
 * Renders the spectrum as columns of stacked segments, with a falling peak cap above each column
 * and a faint stack growing downward below a split at three quarters of the height.
 * onBoundsChanged derives the column count and the three areas. onFftData then turns each spectrum
 * into per-column segment counts and peak positions, held in arrays sized to barCount, and onDraw
 * only reads those arrays. setAnimating(false) starts a 120 ms loop that keeps feeding the
 * one-element buffer so the peaks can keep dropping; setAnimating(true) cancels it.
 */
package app.visualizer;

import app.util.DensityUtil;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.prisario.music.model.player.equalizer.VisualizerView;

public class BarsRenderer implements VisualizerRenderer {
    private RectF barBounds;
    private int barCount;
    private int gapWidth;
    /**
     * Frames each peak has been falling; 0 means it rests on its bar.
     */
    private int[] peakCounts;
    /**
     * Screen y of each peak cap's bottom edge, stored as an int.
     */
    private int[] peakTops;
    private int peakOffset;
    private int peakSize;
    private int peakThickness;
    /**
     * Segment count per column of the lower stack, at least 1.
     */
    private int[] ghostCounts;
    private int barWidth;
    private Paint paint;
    /**
     * Segment count per column of the main stack, at least 1.
     */
    private int[] stackHeights;
    /**
     * Holds one value per column from smoothSpectrum and is reallocated only when barCount
     * changes.
     */
    private float[] smoothedValues;
    private int segmentGap;
    private int segmentHeight;
    private RectF ghostBounds;
    private VisualizerView view;
    private RectF peakBounds;
    /**
     * Scratch rectangle reused for every cap and segment, so onDraw creates no rectangles.
     */
    private RectF tempBounds;
    private float topPadding;
    private float bottomPadding;
    private final float cornerRadius = 6.0f;
    /**
     * One-element input fed to onFftData when no real data is passed; smoothSpectrum spreads its
     * single value over every column.
     */
    private final float[] fftBuffer = new float[1];
    // Keeps animating while any peak is still inside the peak area
    private Runnable animator = new Runnable() {
        @Override
        public void run() {
            if (peakTops != null) {
                boolean lowestValue = false;
                int index = 0;
                while (true) {
                    if (index >= peakTops.length) {
                        lowestValue = true;
                        break;
                    }
                    // y grows downward, so a peak counts as inside while it is at or above
                    // peakBounds.bottom, and it leaves only by falling past that edge.
                    if (peakTops[index] <= peakBounds.bottom) {
                        lowestValue = false;
                        break;
                    }
                    index++;
                }
                if (!lowestValue) {
                    // Each tick recomputes from the one-element buffer, which moves every falling
                    // peak one step further.
                    onFftData(fftBuffer, fftBuffer);
                    view.postInvalidate();
                    view.postDelayed(animator, 120L);
                }
            }
        }
    };

    public BarsRenderer(VisualizerView view) {
        this.view = view;
        this.gapWidth = DensityUtil.dp2px(view.getContext(), 2.0f);
        this.segmentGap = DensityUtil.dp2px(view.getContext(), 2.0f);
        this.barWidth = DensityUtil.dp2px(view.getContext(), 16.0f);
        this.segmentHeight = DensityUtil.dp2px(view.getContext(), 6.0f);
        this.peakSize = this.segmentHeight;
        this.peakThickness = this.segmentGap;
        this.peakOffset = this.peakThickness * 2;
        // The cap size and paddings reuse the segment metrics, so peakBounds.bottom lands exactly
        // where a one-segment bar's resting peak sits.
        this.topPadding = this.peakSize;
        this.bottomPadding = this.gapWidth;
        this.peakBounds = new RectF();
        this.barBounds = new RectF();
        this.ghostBounds = new RectF();
        this.tempBounds = new RectF();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStrokeWidth(this.barWidth);
    }

    @Override
    public void setAnimating(boolean animating) {
        // true cancels the pending loop; false schedules it after 120 ms, and from there it
        // reposts itself.
        if (animating) {
            this.view.removeCallbacks(animator);
        } else {
            this.view.postDelayed(animator, 120L);
        }
    }

    @Override
    public void onBoundsChanged(Rect bounds) {
        // Each column is barWidth wide and columns are gapWidth apart. The int cast then /10
        // floors, e.g. width 360, 2 and 16 px: 362 / 18 = 20.1 → 20 columns.
        this.barCount = (int) ((float) (bounds.width() + this.gapWidth) / (this.gapWidth + this.barWidth) * 10.0f) / 10;
        // Three quarters of the height go to bars and peaks, the rest to the lower stack.
        float splitY = bounds.top + (bounds.height() * 0.75f);
        // Centers the row: with the 20 columns of the example above, 20 × 16 + 19 × 2 = 358, so
        // startX = left + 1.
        float startX = bounds.left + ((bounds.width() - (this.barWidth * this.barCount)) - ((this.barCount - 1) * this.gapWidth)) / 2.0f;
        // ghostBounds starts half a peak below the split and barBounds ends half a peak above it,
        // leaving a peakSize gap between the two stacks.
        this.ghostBounds.set(startX, this.peakSize / 2.0f + splitY, bounds.right, bounds.bottom);
        this.peakBounds.set(startX, bounds.top, bounds.right, (splitY - (this.peakSize / 2.0f)) - this.peakOffset - this.topPadding);
        this.barBounds.set(startX, bounds.top + this.peakThickness + this.peakOffset, bounds.right, splitY - (this.peakSize / 2.0f));
        // Vertical gradient (both x are 0) from the view top to the bars' bottom; CLAMP gives the
        // lower stack, which lies below that range, the last color.
        Shader shader = new LinearGradient(0.0f, (float) bounds.top, 0.0f, this.barBounds.bottom, new int[]{-65536, -5632, -16713471, -16719371}, new float[]{0.0f, 0.33f, 0.66f, 1.0f}, Shader.TileMode.CLAMP);
        this.paint.setShader(shader);
        // Runs once with the one-element buffer so every array exists at the new size before the
        // first draw.
        onFftData(this.fftBuffer, this.fftBuffer);
    }

    @Override
    public void onFftData(float[] fftData, float[] waveData) {
        float[] spectrum = smoothSpectrum(fftData);
        int[] peakTops = getPeakTops();
        int[] stackHeights = getStackHeights();
        int[] ghostCounts = getGhostCounts();
        int[] peakCounts = getPeakCounts();
        for (int i = 0; i < this.barCount; i++) {
            float rawHeight = this.barBounds.height() * spectrum[i];
            // n segments take n × segmentHeight + (n − 1) × segmentGap, so adding one gap and
            // dividing by gap + height counts whole segments. With 6 and 2 px, a raw 30 px gives
            // 32 / 8 = 4 segments, 4 × 6 + 3 × 2 = 30 px; a result below 1 still draws one.
            int segmentsInBar = Math.max(1, (int) ((this.segmentGap + rawHeight) / (this.segmentGap + this.segmentHeight)));
            float barHeightPx = (this.segmentHeight * segmentsInBar) + ((segmentsInBar - 1) * this.segmentGap);
            float rawGhost = this.ghostBounds.height() * spectrum[i];
            // The lower stack uses the same fraction of its own area.
            int segmentsInGhost = Math.max(1, (int) ((this.segmentGap + rawGhost) / (this.segmentGap + this.segmentHeight)));
            // Peaks fall a little faster each frame until they reach the bar top again
            float peakHeight = peakTops[i] + (peakCounts[i] * 3.0f * peakCounts[i]);
            // The net step per frame is 3 × (2c − 1) px for count c ≥ 1: a peak at y 100 with c =
            // 2 moves to 100 + 12 − 3 = 109, then to 109 + 27 − 12 = 124. With c = 0 it does not
            // move.
            if (peakCounts[i] > 1) {
                peakHeight -= 3.0f * (peakCounts[i] - 1) * (peakCounts[i] - 1);
            }
            float maxHeight = (barBounds.bottom - barHeightPx) - peakOffset;
            // maxHeight rests the peak peakOffset above the top segment. A zero y (fresh arrays)
            // or a peak now below that point, because it fell or the bar grew, snaps there and
            // resets the count.
            if (peakHeight == 0.0f || peakHeight > maxHeight) {
                peakCounts[i] = 0;
                peakHeight = maxHeight;
            } else {
                peakCounts[i] = peakCounts[i] + 1;
            }
            peakTops[i] = (int) peakHeight;
            stackHeights[i] = segmentsInBar;
            ghostCounts[i] = segmentsInGhost;
        }
    }

    @Override
    public void release() {
        this.view.removeCallbacks(this.animator);
    }

    /**
     * Lazily sized to barCount so onFftData and onDraw index the same range; like the other
     * getters it returns the shared field.
     */
    public int[] getStackHeights() {
        if (this.stackHeights == null || this.stackHeights.length != this.barCount) {
            this.stackHeights = new int[this.barCount];
        }
        return this.stackHeights;
    }

    /**
     * A reallocated array is zeroed, so after a bounds change every peak snaps to its bar on the
     * next frame.
     */
    public int[] getPeakTops() {
        if (this.peakTops == null || this.peakTops.length != this.barCount) {
            this.peakTops = new int[this.barCount];
        }
        return this.peakTops;
    }

    public int[] getPeakCounts() {
        if (this.peakCounts == null || this.peakCounts.length != this.barCount) {
            this.peakCounts = new int[this.barCount];
        }
        return this.peakCounts;
    }

    public float[] smoothSpectrum(float[] fftData) {
        if (this.smoothedValues == null || this.smoothedValues.length != this.barCount) {
            this.smoothedValues = new float[this.barCount];
        }
        // For long input, ambient is one fifth of the mean of bins 0 to 5 and is added to every
        // column. Each column reads bin index + 10, wrapping past the end, boosted by 1.5 and
        // capped at 1 before scaling by 0.8: a bin of 0.5 gives 0.75 × 0.8 = 0.6 plus ambient.
        if (fftData.length > 10) {
            float ambient = (fftData[0] + fftData[1] + fftData[2] + fftData[3] + fftData[4] + fftData[5]) / 6.0f * 0.2f;
            for (int index = 0; index < this.barCount; index++) {
                float value = Math.min(fftData[(index + 10) % fftData.length] * 1.5f, 1.0f);
                this.smoothedValues[index] = value * 0.8f + ambient;
            }
            SpectrumSmoother.smooth(this.smoothedValues, 1);
        } else {
            // Short input, such as the one-element buffer, is copied with wrapping, so a single
            // value fills every column unsmoothed.
            for (int index = 0; index < this.barCount; index++) {
                this.smoothedValues[index] = fftData[index % fftData.length];
            }
        }
        return this.smoothedValues;
    }

    public int[] getGhostCounts() {
        if (this.ghostCounts == null || this.ghostCounts.length != this.barCount) {
            this.ghostCounts = new int[this.barCount];
        }
        return this.ghostCounts;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void onDraw(Canvas canvas) {
        int i;
        int segment;
        // Each pass is skipped until onFftData has created its array.
        if (this.peakTops != null) {
            // Alpha is set per pass because the last pass leaves the shared paint at 77.
            this.paint.setAlpha(255);
            for (i = 0; i < this.barCount; i++) {
                int peak = this.peakTops[i];
                // Column x matches the layout from onBoundsChanged: startX plus i × (gap + width).
                this.tempBounds.left = this.barBounds.left + ((this.gapWidth + this.barWidth) * i);
                this.tempBounds.right = this.tempBounds.left + this.barWidth;
                // The cap is peakThickness tall with its bottom edge at the stored peak y.
                this.tempBounds.bottom = peak;
                this.tempBounds.top = peak - this.peakThickness;
                canvas.drawRoundRect(this.tempBounds, 2.0f, 2.0f, this.paint);
            }
        }
        if (this.stackHeights != null) {
            this.paint.setAlpha(255);
            for (i = 0; i < this.barCount; i++) {
                int barSegmentHeight = this.stackHeights[i];
                this.tempBounds.left = this.barBounds.left + ((this.gapWidth + this.barWidth) * i);
                this.tempBounds.right = this.tempBounds.left + this.barWidth;
                for (segment = 0; segment < barSegmentHeight; segment++) {
                    // Segments stack upward from barBounds.bottom, one gap + height step each.
                    this.tempBounds.bottom = this.barBounds.bottom - ((this.segmentGap + this.segmentHeight) * segment);
                    this.tempBounds.top = this.tempBounds.bottom - this.segmentHeight;
                    canvas.drawRoundRect(this.tempBounds, 2.0f, 2.0f, this.paint);
                }
            }
        }
        if (this.ghostCounts != null) {
            // 77 of 255 is about 30% opacity.
            this.paint.setAlpha(77);
            for (i = 0; i < this.barCount; i++) {
                int ghostSegmentHeight = this.ghostCounts[i];
                this.tempBounds.left = this.ghostBounds.left + ((this.gapWidth + this.barWidth) * i);
                this.tempBounds.right = this.tempBounds.left + this.barWidth;
                for (segment = 0; segment < ghostSegmentHeight; segment++) {
                    // The lower stack grows downward from ghostBounds.top, the reverse of the
                    // bars.
                    this.tempBounds.top = this.ghostBounds.top + ((this.segmentGap + this.segmentHeight) * segment);
                    this.tempBounds.bottom = this.tempBounds.top + this.segmentHeight;
                    canvas.drawRoundRect(this.tempBounds, 2.0f, 2.0f, this.paint);
                }
            }
        }
    }
}
