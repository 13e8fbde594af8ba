/*
 * Draws one line per band, pointing out from an inner ring at 0.6 of the half-size.
 */
package visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * Bars pointing outwards from a ring, one per band, evenly around the circle.
 */
public class RingEffect extends EffectDrawable {

    public RingEffect(Context context, View view) {
        super(context, view);
        paint.setStrokeWidth(density * 3);
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        float cx = width / 2f;
        float cy = height / 2f;
        float max = Math.min(width, height) / 2f;
        float inner = max * 0.6f;
        for (int i = 0; i < BANDS; i++) {
            // Band 0 points right, and each next band is 11.25 degrees further on; with y growing
            // downwards, the bands run clockwise.
            double angle = 2 * Math.PI * i / BANDS;
            // The length is at least two density units. Level 1 makes the line end at the full
            // half-size, the edge of the square that fits the view.
            float outer = inner + Math.max(density * 2, levels[i] * (max - inner));
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            canvas.drawLine(cx + cos * inner, cy + sin * inner, cx + cos * outer, cy + sin * outer, paint);
        }
    }
}
