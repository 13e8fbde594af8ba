/*
 * Draws a row of vertical bars as line segments whose tops bounce up and down while audio is
 * playing, acting as an animated play indicator. layoutBars rebuilds the shared points and rising
 * arrays whenever the size or bar count changes. frameTask then moves each bar's top every 30 ms
 * and invalidates, and onDraw only draws the current points. Animation runs only while the view is
 * both visible and not paused, and updateAnimation is where the frame loop is started or stopped.
 * Attaching syncs the pause state and colour with AudioController and ThemeManager and registers
 * for callbacks; detaching undoes both.
 */
package com.prisario.music.view;

import app.util.DensityUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.base.MusicViewListener;

import com.prisario.music.entity.Music;

import app.theme.ColorTheme;
import app.constant.ThemeManager;

import app.musicutil.AudioController;

public class PlayStateView extends View implements MusicViewListener {

    private Paint paint;
    /**
     * One direction flag per bar: true moves the bar's top toward the top padding, false moves it
     * toward the bottom.
     */
    private boolean[] rising;
    /**
     * Four floats per bar (x, top y, x, bottom y), the layout Canvas.drawLines expects; only the
     * top y entries change between frames.
     */
    private float[] points;
    private boolean paused = true;
    private boolean visible = true;
    /**
     * Pixels a bar's top moves per frame.
     */
    private float speed;

    private final float strokeWidth;

    private int barCount = 4;
    private int color = 0xfff0f0f0;

    public PlayStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = DensityUtil.dp2px(context, 3.0f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
    }

    /**
     * Without a real size there is nothing to lay out, so the previous arrays are kept.
     */
    private void layoutBars(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }

        points = new float[4 * barCount];
        rising = new boolean[barCount];

        // Gap given to each bar, split evenly on its two sides; e.g. width 100, stroke 6, 4 bars,
        // no padding gives (100 - 24) / 4 = 19, so the bars sit at x = 12.5, 37.5, 62.5 and 87.5.
        float padding = (width - strokeWidth * barCount - getPaddingLeft() - getPaddingRight()) / barCount;
        // One twelfth of the content height, so a bar covers the full height in about 12 frames.
        speed = (height - getPaddingTop() - getPaddingBottom()) / 12f;

        float bottom = height - getPaddingBottom();
        float left = getPaddingLeft() + padding / 2 + strokeWidth / 2;
        boolean n = false;
        // Starting heights are staggered by stepping this fraction by 1/barCount and wrapping past
        // 1; with 4 bars the tops start at 0.8, 0.05, 0.3 and 0.55 of the content height.
        float ratio = 0.8f;
        for (int i = 0; i < barCount; i++) {
            int p = i * 4;
            points[p] = left;
            points[p + 1] = bottom - (height - getPaddingTop() - getPaddingBottom()) * ratio;
            points[p + 2] = left;
            points[p + 3] = bottom;

            left += strokeWidth + padding;
            // Directions alternate, starting with the first bar rising.
            n = !n;
            rising[i] = n;

            ratio += 1f / (barCount);
            if (ratio > 1.0f) {
                ratio = ratio - 1f;
            }
        }
    }

    /**
     * Clearing any queued frame first keeps a single frame loop running, however often this is
     * called.
     */
    private void updateAnimation() {
        removeCallbacks(frameTask);
        if (visible && !paused) {
            post(frameTask);
        }
    }

    @Override
    public void onPlayStateChanged(boolean enabled) {
        setPaused(!enabled);
    }

    @Override
    public void applyTheme(ColorTheme theme) {
        setColor(theme.getThemeColor());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // In the layout editor the singletons are not touched.
        if (!isInEditMode()) {
            setPaused(!AudioController.getInstance().isPlaying());
            applyTheme(ThemeManager.getInstance().getTheme());
            AudioController.getInstance().addListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!isInEditMode()) {
            removeCallbacks(frameTask);
            AudioController.getInstance().removeListener(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawLines(points, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        layoutBars(w, h);
    }

    /**
     * An unchanged colour skips the redraw.
     */
    public void setColor(int color) {
        if (this.color == color) {
            return;
        }
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    /**
     * The equality check runs before validation; a new count rebuilds the arrays using the current
     * size.
     */
    public void setBarCount(int num) {
        if (this.barCount == num) {
            return;
        }
        if (num < 2) {
            throw new IllegalArgumentException("illegal num in PlayStateView!");
        }
        this.barCount = num;
        layoutBars(getWidth(), getHeight());
        invalidate();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        updateAnimation();
    }

    /**
     * Hides with GONE rather than INVISIBLE and also stops or restarts the animation.
     */
    public void setVisibility(boolean visible) {
        this.visible = visible;
        setVisibility(visible ? VISIBLE : GONE);
        updateAnimation();
    }

    // Moves every bar's top one step per frame, reversing at the top padding and at the bottom
    private Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            // Reposting before the arrays are checked keeps the loop alive until onSizeChanged has
            // laid out the bars.
            removeCallbacks(frameTask);
            postDelayed(this, 30);
            if (rising == null) {
                return;
            }
            for (int i = 0; i < barCount; i++) {
                if (rising[i]) {
                    points[i * 4 + 1] -= speed;
                    if (points[i * 4 + 1] <= getPaddingTop()) {
                        points[i * 4 + 1] = getPaddingTop();
                        rising[i] = false;
                    }
                } else {
                    points[i * 4 + 1] += speed;
                    // A falling bar stops at its bottom point, so its length is briefly zero
                    // before it rises again.
                    if (points[i * 4 + 1] >= points[i * 4 + 3]) {
                        points[i * 4 + 1] = points[i * 4 + 3];
                        rising[i] = true;
                    }
                }
            }
            invalidate();
        }
    };

    /**
     * Only play state and theme matter to this view, so the other listener callbacks do nothing.
     */
    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void onCurrentMusicChanged(Music music) {

    }

    @Override
    public void onProgressChanged(int progress) {

    }

    @Override
    public void onReady() {

    }

    @Override
    public void onItemChanged(Object item) {

    }
}
