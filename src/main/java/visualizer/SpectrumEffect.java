/*
 * Draws one filled bar per band, rising from the bottom edge.
 */
package visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * Filled bars rising from the bottom, one per band.
 */
public class SpectrumEffect extends EffectDrawable {

    public SpectrumEffect(Context context, View view) {
        super(context, view);
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        float step = width / (float) BANDS;
        // A quarter step is cut from each side, so bars are half a step wide.
        float gap = step / 4;
        for (int i = 0; i < BANDS; i++) {
            // Bars are at least two density units tall; level 1 fills the full height.
            float top = height - Math.max(density * 2, levels[i] * height);
            canvas.drawRect(i * step + gap, top, (i + 1) * step - gap, height, paint);
        }
    }
}
