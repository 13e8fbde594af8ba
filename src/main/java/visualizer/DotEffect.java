/*
 * Draws a column of up to twelve dots per band, lit from the bottom up to the band's level.
 */
package visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * A column of dots per band, lit from the bottom up to the band's level.
 */
public class DotEffect extends EffectDrawable {

    private static final int ROWS = 12;

    public DotEffect(Context context, View view) {
        super(context, view);
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        float step = width / (float) BANDS;
        float rowStep = height / (float) ROWS;
        // A third of the smaller spacing keeps neighbouring dots from touching in either
        // direction.
        float radius = Math.min(step, rowStep) / 3;
        for (int i = 0; i < BANDS; i++) {
            // For example, level 0.3 gives round(3.6) = 4 dots. Even silence lights one dot.
            int lit = Math.max(1, Math.round(levels[i] * ROWS));
            for (int row = 0; row < lit; row++) {
                // Row 0 sits half a row step above the bottom, and each further row sits one step
                // higher.
                canvas.drawCircle(i * step + step / 2, height - row * rowStep - rowStep / 2, radius, paint);
            }
        }
    }
}
