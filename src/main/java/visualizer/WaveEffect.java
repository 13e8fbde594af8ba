/*
 * Draws a single stroked polyline across the full width through one point per band. Even bands
 * rise above the middle and odd bands fall below it.
 */
package visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * A line across the middle that swings up and down with the bands, alternately.
 */
public class WaveEffect extends EffectDrawable {

    private final Path path = new Path();

    public WaveEffect(Context context, View view) {
        super(context, view);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density * 2);
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        // Dividing by BANDS - 1 puts the first point at x = 0 and the last exactly at the right
        // edge.
        float step = width / (float) (BANDS - 1);
        float middle = height / 2f;
        // The one Path is reused for each frame, so it must be cleared before new points are
        // added.
        path.reset();
        for (int i = 0; i < BANDS; i++) {
            // Level 1 reaches the top edge for even bands and the bottom edge for odd ones;
            // silence gives a flat line.
            float y = middle + (i % 2 == 0 ? -1 : 1) * levels[i] * middle;
            if (i == 0) {
                path.moveTo(0, y);
            } else {
                path.lineTo(i * step, y);
            }
        }
        canvas.drawPath(path, paint);
    }
}
