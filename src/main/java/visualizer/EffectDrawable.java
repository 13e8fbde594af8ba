package visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * One visual effect of EffectView: it keeps the last FFT frame as band levels 0..1 and draws them
 * in the effect's own shape. With no data yet every level is 0, so the effect draws at rest. The
 * host view redraws it.
 */
public abstract class EffectDrawable {

    /**
     * Bands drawn by every effect; the FFT bins are averaged into them.
     */
    protected static final int BANDS = 32;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;
    protected final float[] levels = new float[BANDS];

    public EffectDrawable(Context context, View view) {
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    /**
     * fft holds pairs (real, imaginary) of signed bytes, as android.media.audiofx.Visualizer gives
     * them; pair 0 is the DC term and is skipped. The magnitudes of the lower half of the bins (where
     * music has its energy) are averaged into the bands.
     */
    public void setAudioData(byte[] fft) {
        int bins = fft.length / 2 - 1;
        if (bins <= 0) {
            return;
        }
        int used = Math.max(BANDS, bins / 2);
        for (int band = 0; band < BANDS; band++) {
            int from = band * used / BANDS;
            int to = Math.max(from + 1, (band + 1) * used / BANDS);
            float sum = 0;
            for (int bin = from; bin < to; bin++) {
                int index = Math.min(bin, bins - 1) * 2 + 2;
                sum += (float) Math.hypot(fft[index], fft[index + 1]);
            }
            levels[band] = Math.min(1f, sum / (to - from) / 64f);
        }
    }

    public abstract void draw(Canvas canvas, int width, int height);
}
