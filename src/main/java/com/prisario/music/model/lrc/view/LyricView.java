/*
 * Keeps the display settings and the lyric lines, and builds a new renderer whenever one of them
 * changes, copying every setting and the current time into it. Playback time comes in through
 * setCurrentTime and drawing goes through onDraw. Touches reach the renderer after the view has
 * tracked whether the finger moved past the touch slop. With no lyric lines there is no renderer,
 * so time and size calls only update the stored values.
 */
package com.prisario.music.model.lrc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.lrc.LyricLines;
import app.util.DensityUtil;

import lyric.render.BaseLyricRenderer;
import lyric.render.LeftLyricRenderer;
import lyric.render.LyricRenderer;

/**
 * Hosts a lyric renderer: gives it the bounds, the frames, the touches and the playback time.
 * Left alignment uses the top-anchored LeftLyricRenderer, the others the centred one. The time
 * offset (ms, per song) is added to the playback time, so a positive offset shows lines earlier.
 */
public class LyricView extends View {

    private final int touchSlop;

    private LyricLines lyricLines;
    private LyricRenderer renderer;

    /**
     * These defaults apply until the setters are called. textSize is in sp and is converted in
     * rebuild.
     */
    private int textSize = 16;
    private int currentTextColor = 0xFFFFDB65;
    private int normalTextColor = 0x99FFFFFF;
    private int textAlign = 1;
    private Typeface typeface = Typeface.DEFAULT;
    private boolean autoScroll;
    private boolean indicatorEnabled = true;

    private int currentTime;
    /**
     * Milliseconds added to every time handed to the renderer.
     */
    private int timeOffset;

    private float downY;
    private boolean dragged;
    /**
     * Starts 3 s in the past so that a click right after creation is accepted.
     */
    private long lastDragTime = -3000;

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public LyricLines getLyricLines() {
        return lyricLines;
    }

    public void setLyricLines(LyricLines lyricLines) {
        this.lyricLines = lyricLines;
        rebuild();
    }

    /**
     * Size in sp for both the current and the other lines.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        rebuild();
    }

    public void setCurrentTextColor(int color) {
        currentTextColor = color;
        rebuild();
    }

    public void setNormalTextColor(int color) {
        normalTextColor = color;
        rebuild();
    }

    /**
     * 0 left, 1 centre, 2 right.
     */
    public void setTextAlign(int textAlign) {
        this.textAlign = textAlign;
        rebuild();
    }

    /**
     * 0 normal, 1 bold, 2 italic.
     */
    public void setTextTypeface(int style) {
        typeface = style == 1 ? Typeface.DEFAULT_BOLD
                : style == 2 ? Typeface.create(Typeface.DEFAULT, Typeface.ITALIC) : Typeface.DEFAULT;
        rebuild();
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        // Unlike the other setters, this one changes the live renderer instead of rebuilding it.
        if (renderer != null) {
            renderer.setAutoScroll(autoScroll);
        }
    }

    /**
     * Whether a drag shows the time line and the play button that seeks to it.
     */
    public void setIndicatorEnabled(boolean indicatorEnabled) {
        this.indicatorEnabled = indicatorEnabled;
        rebuild();
    }

    public void setTimeOffset(int timeOffset) {
        this.timeOffset = timeOffset;
        // Resends the stored playback time so the new offset shows without waiting for the next
        // progress update.
        setCurrentTime(currentTime);
    }

    public void setCurrentTime(int time) {
        currentTime = time;
        if (renderer != null) {
            // For example, playback at 10000 ms with an offset of 500 sends 10500 ms.
            renderer.setCurrentTime(time + timeOffset);
            invalidate();
        }
    }

    /**
     * False for a tap within 3 s of dragging the lyrics, while the seek line is still shown.
     */
    public boolean acceptsClick() {
        // Also false while a drag is still in progress.
        return !dragged && SystemClock.uptimeMillis() - lastDragTime >= 3000;
    }

    private void rebuild() {
        if (renderer != null) {
            // The old renderer is detached before it is dropped, so the view never has two
            // renderers attached.
            renderer.detachView(this);
            renderer = null;
        }
        if (lyricLines == null) {
            invalidate();
            return;
        }
        // Align 0 selects LeftLyricRenderer; any other value, including values out of range,
        // selects BaseLyricRenderer. The value is also passed on as the alignment.
        LyricRenderer r = textAlign == 0 ? new LeftLyricRenderer(lyricLines) : new BaseLyricRenderer(lyricLines);
        r.setAlignment(textAlign);
        r.setTypeface(typeface);
        r.setNormalColor(normalTextColor);
        r.setHighlightColor(currentTextColor);
        r.setTimeColor(0xFFFFFFFF);
        r.setTimeTextSize(DensityUtil.sp2px(getContext(), 12));
        r.setNormalTextSize(DensityUtil.sp2px(getContext(), textSize));
        // Both kinds of line use the same size, so the current line is not drawn larger.
        r.setHighlightTextSize(DensityUtil.sp2px(getContext(), textSize));
        r.setLineSpacing(-1);
        r.setIndicatorEnabled(indicatorEnabled);
        r.attachView(this);
        r.setAutoScroll(autoScroll);
        r.setCurrentTime(currentTime + timeOffset);
        // Before the first layout getWidth and getHeight are 0; onSizeChanged later passes the
        // real bounds.
        r.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        renderer = r;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (renderer != null) {
            renderer.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (renderer != null) {
            // The scroll is updated on each frame, before the draw.
            renderer.updateScroll();
            renderer.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once past the slop, the gesture stays a drag until it ends.
                dragged |= Math.abs(event.getY() - downY) > touchSlop;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged) {
                    // The end of a drag starts the 3 s period checked by acceptsClick.
                    lastDragTime = SystemClock.uptimeMillis();
                    dragged = false;
                }
                break;
        }
        // The renderer sees every event after the drag tracking, including the down. If it
        // declines the event, View's default handling applies.
        if (renderer != null && renderer.onTouch(this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
