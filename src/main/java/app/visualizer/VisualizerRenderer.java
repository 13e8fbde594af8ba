/*
 * Contract for visualizer styles: type code, bounds updates, drawing and release, plus the
 * inherited data callback.
 */
package app.visualizer;

import android.graphics.Canvas;
import android.graphics.Rect;

import app.visualizer.VisualizerManager;

public interface VisualizerRenderer extends VisualizerManager.VisualizerCallback {
    int getType();

    void onBoundsChanged(Rect rect);

    void onDraw(Canvas canvas);

    void release();
}
