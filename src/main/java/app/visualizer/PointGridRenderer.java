/*
 * Draws a circular field of dots whose centre lights up in the theme colour, as a disc whose size
 * follows the audio level. onBoundsChanged fixes a square area, a circular clip and a grid margin,
 * then resets the level; update turns a few spectrum bins into level and requests a redraw; onDraw
 * builds the dot path once and paints it twice, dim through the whole circle and highlighted
 * through a circle scaled by level. After playback stops, refreshTask keeps shrinking level and
 * redrawing every 120 ms until it reaches zero.
 */
package app.visualizer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.model.player.equalizer.VisualizerView;

import app.constant.ThemeManager;

public class PointGridRenderer implements VisualizerRenderer {
    private int dotRadius = 4, dotSpacing = 20;
    private Paint dotPaint;
    private Path clipPath;
    private Rect bounds;
    /**
     * Shared by update, refreshTask and onDraw; onDraw clamps it to 0..1 before use.
     */
    protected float level;
    private Path dotPath;
    private Paint levelPaint;
    private Path levelPath;
    private int margin;
    /**
     * Shorter than the two entries update checks for, so passing it sets level to zero.
     */
    private final float[] emptySpectrum = new float[1];
    // Squares the level on each tick until it fades to zero.
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Squaring shrinks only values below 1, for example 0.9, 0.81, 0.66. The snap to zero
            // below 0.001, or at 1 and above, ends the repost loop.
            level *= level;
            if (level < 0.001f || level >= 1) {
                level = 0;
            }
            view.postInvalidate();
            if (level > 0) {
                view.postDelayed(this, 120);
            }
        }
    };
    private VisualizerView view;

    public PointGridRenderer(VisualizerView view) {
        this.view = view;
        bounds = new Rect();
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(0xFF008072);
        clipPath = new Path();
        levelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        levelPaint.setStyle(Paint.Style.FILL);
        levelPaint.setColor(ThemeManager.getInstance().getTheme().getThemeColor());
        levelPath = new Path();
        dotRadius = view.getContext().getResources().getDimensionPixelSize(R.dimen.visualizer_point_size);
        dotSpacing = view.getContext().getResources().getDimensionPixelSize(R.dimen.visualizer_point_space);
    }

    @Override
    public void setRunning(boolean start) {
        // Starting cancels a pending fade; stopping schedules the first fade step 120 ms later.
        if (start) {
            view.removeCallbacks(refreshTask);
        } else {
            view.postDelayed(refreshTask, 120);
        }
    }

    @Override
    public void onBoundsChanged(Rect bounds) {
        int radius = Math.min(bounds.width(), bounds.height()) / 2;
        this.bounds.set(bounds.centerX() - radius, bounds.centerY() - radius, bounds.centerX() + radius, bounds.centerY() + radius);
        clipPath.reset();
        clipPath.addCircle(bounds.centerX(), bounds.centerY(), radius, Path.Direction.CW);
        margin = 0;
        // Finds the largest multiple of dotSpacing not above bounds.right - dotSpacing, then
        // halves what is left: right 300 and spacing 20 give 280 and a margin of 10.
        for (int i = 0; i <= this.bounds.right - dotSpacing; i += dotSpacing) {
            margin = i;
        }
        margin = (this.bounds.right - margin) / 2;
        // Clearing the path makes onDraw rebuild the grid for the new area.
        dotPath = null;
        update(emptySpectrum, emptySpectrum);
    }

    @Override
    public void update(float[] spectrum, float[] band) {
        float energy = 0;
        if (spectrum.length >= 2) {
            // With a mixed energy of 0.2, easeOut(3.5, 0.2) = 1 - 0.8^7, about 0.79, so modest
            // input already lights most of the radius.
            energy = 0.3f * Math.max(spectrum[1], spectrum[2]) + Math.max(spectrum[16], spectrum[39]) * 0.7f;
            if (energy < 0.01f) {
                level *= level;
                if (level < 0.001f) {
                    level = 0;
                }
            } else {
                level = easeOut(3.5f, energy);
            }
        } else {
            level = 0;
        }
        view.postInvalidate();
    }

    @Override
    public void release() {
        view.removeCallbacks(refreshTask);
    }

    /**
     * Computes 1 - (1 - x)^(2 * range); the range == 1 branch gives the same value as the general
     * formula.
     */
    public float easeOut(float range, float x) {
        return range == 1 ? 1 - (1 - x) * (1 - x) : (float) (1 - Math.pow(1 - x, 2 * range));
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (dotPath == null) {
            dotPath = new Path();
            for (int i = margin; i <= this.bounds.right - margin; i += dotSpacing) {
                for (int j = margin; j <= this.bounds.bottom - margin; j += dotSpacing) {
                    dotPath.addCircle(i, j, dotRadius, Path.Direction.CW);
                }
            }
        }
        canvas.save();
        canvas.clipPath(clipPath);
        canvas.drawPath(dotPath, dotPaint);
        canvas.restore();
        canvas.save();
        float width = Math.max(0, Math.min(1, level));
        levelPath.reset();
        // At full level the highlight radius reaches half the width, the same circle as clipPath;
        // at level 0.5 on a 300 px square it is 75 px.
        float rad = bounds.width() / 2f * width;
        levelPath.addCircle(bounds.centerX(), bounds.centerY(), rad, Path.Direction.CW);
        canvas.clipPath(levelPath);
        canvas.drawPath(dotPath, levelPaint);
        canvas.restore();
    }

}
