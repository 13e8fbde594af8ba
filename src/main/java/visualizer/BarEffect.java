package visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * Rounded bars that grow both ways from the middle line.
 */
public class BarEffect extends EffectDrawable {

    public BarEffect(Context context, View view) {
        super(context, view);
    }

    /**
     * Bars are centred on the middle line and grow up and down by the band's level times half the
     * height.
     */
    @Override
    public void draw(Canvas canvas, int width, int height) {
        float step = width / (float) BANDS;
        float radius = step / 4;
        float middle = height / 2f;
        for (int i = 0; i < BANDS; i++) {
            // Each half is at least radius, so silent bands still show as a small pill. The insets
            // leave bars half a step wide with half-step gaps between them.
            float half = Math.max(radius, levels[i] * middle);
            canvas.drawRoundRect(i * step + radius, middle - half, (i + 1) * step - radius, middle + half, radius, radius, paint);
        }
    }
}
