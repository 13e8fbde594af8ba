/*
 * Draws one thin vertical line per band, centred in its column and rising from the bottom edge.
 */
package visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * Thin lines rising from the bottom, one per band.
 */
public class LineEffect extends EffectDrawable {

    public LineEffect(Context context, View view) {
        super(context, view);
        // The stroke is one density unit wide.
        paint.setStrokeWidth(density);
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        float step = width / (float) BANDS;
        for (int i = 0; i < BANDS; i++) {
            float x = i * step + step / 2;
            // Lines are at least two density units tall, so silent bands stay visible; level 1
            // reaches the top.
            canvas.drawLine(x, height, x, height - Math.max(density * 2, levels[i] * height), paint);
        }
    }
}
