/*
 * Lays a VisualizerView out at 360 by 200 in an activity and counts the shape calls it makes when
 * drawn, before and after a BarsRenderer is set.
 */
package app.visualizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

import com.prisario.music.model.player.equalizer.VisualizerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The visualizer view hosts a renderer: it gives it the view's bounds and draws with it instead
 * of its own bars.
 */
@RunWith(RobolectricTestRunner.class)
public class VisualizerViewTest {

    /**
     * Draws the view onto a canvas whose overridden drawRoundRect and drawLines only count their
     * calls and paint nothing; the bitmap gives the canvas its size.
     */
    private static int countShapes(View view) {
        int[] shapes = new int[2];
        view.draw(new Canvas(Bitmap.createBitmap(360, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                shapes[0]++;
            }

            @Override
            public void drawLines(float[] points, Paint paint) {
                shapes[1]++;
            }
        });
        // Packs both counts into one number, round rects times 1000 plus line calls. One drawLines
        // call gives 1, and 20 bars at three shapes each give 60000. This holds while there are
        // fewer than 1000 line calls.
        return shapes[0] * 1000 + shapes[1];
    }

    @Test
    public void theRendererDrawsTheBarsInTheViewsBounds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VisualizerView view = new VisualizerView(activity, Robolectric.buildAttributeSet().build());
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(360, 200));
        activity.setContentView(root);
        view.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        // Measure and layout give the view its bounds before any draw.
        view.layout(0, 0, 360, 200);
        // Its own bars are lines.
        assertEquals(1, countShapes(view));

        BarsRenderer renderer = new BarsRenderer(view);
        // From here the view draws through the renderer; no drawLines call remains, since the
        // expected count has no units part.
        view.setRenderer(renderer);
        int bars = renderer.getStackHeights().length;
        assertTrue(bars > 0);
        // A peak, one bar segment and one reflection segment per bar while silent.
        assertEquals(3 * bars * 1000, countShapes(view));
    }
}
