/*
 * Draws a filled circle in the centre whose size follows the first three bands, inside a fixed
 * outline.
 */
package visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A ring in the centre whose size follows the bass, with a thin outline around it.
 */
public class CircleEffect extends EffectDrawable {

    public CircleEffect(Context context, View view) {
        super(context, view);
        paint.setStrokeWidth(density * 2);
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        // The bass level is the mean of bands 0 to 2, in 0..1.
        float bass = (levels[0] + levels[1] + levels[2]) / 3;
        float max = Math.min(width, height) / 2f;
        // Bass 0 gives a radius of half of max and bass 1 gives 0.9 of max, so the fill never
        // reaches the outline at 0.95 of max.
        float radius = max * (0.5f + bass * 0.4f);
        // The stroke width set in the constructor only matters in the STROKE style, that is, for
        // the outline.
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(width / 2f, height / 2f, max * 0.95f, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(width / 2f, height / 2f, radius, paint);
    }
}
