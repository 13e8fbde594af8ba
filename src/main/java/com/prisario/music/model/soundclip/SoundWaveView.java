/*
 * Draws a sound file's per-frame gains as vertical bars scaled to the largest gain, dims the area
 * outside the clip and marks its ends with handles. Times are kept in ms and turned into pixels
 * through frameMs and pixelsPerFrame (view width over frame count, times 2 to the power of zoom),
 * minus the scroll offset. A touch picks a handle or scrolling at the down and keeps that choice
 * until the finger lifts. Handle drags report each new end to the listener.
 */
package com.prisario.music.model.soundclip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import audition.SoundFile;

/**
 * The audio editor's waveform: one bar per frame of the sound file, the clip (the selection)
 * between two handles, and the playing position. At zoom 0 the whole song fits the width; each
 * zoom step doubles the width of a frame, and a drag outside the handles scrolls. Dragging a
 * handle moves that end of the clip; a tap reports its time (onClipChanged).
 */
public class SoundWaveView extends View {
    private static final int MAX_ZOOM = 6;

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Paint overlayPaint = new Paint();
    private final Paint selectPaint = new Paint();
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleTouchSize;
    private final int touchSlop;

    private SoundFile soundFile;
    /**
     * At least 1, so the bar height never divides by zero, even for a silent file.
     */
    private int maxGain = 1;
    /**
     * Milliseconds per frame. It starts at 1 so that conversions made before a file is set do not
     * divide by zero.
     */
    private double frameMs = 1;
    private int leftMs;
    private int rightMs;
    private int progressMs;
    private boolean seek;
    private int zoom;
    /**
     * Horizontal scroll in pixels of the zoomed waveform. setOffset keeps it between 0 and the
     * waveform's width minus the view's.
     */
    private float offset;
    private OnClipChangedListener listener;

    private int dragging; // 0 none, 1 left handle, 2 right handle, 3 scrolling
    private float downX;
    private float downOffset;
    private boolean moved;

    public SoundWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 24 dp: a touch this close to a handle grabs it, and the knob's radius is a third of it.
        handleTouchSize = 24 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        wavePaint.setColor(0xFFFFFFFF);
        linePaint.setColor(0x33FFFFFF);
        overlayPaint.setColor(0x80000000);
        handlePaint.setColor(0xFFFFFFFF);
        handlePaint.setStrokeWidth(2 * density);
    }

    public void setOnClipChangedListener(OnClipChangedListener listener) {
        this.listener = listener;
    }

    public void setBaseLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void setOverlayColor(int color) {
        overlayPaint.setColor(color);
        invalidate();
    }

    public void setOverlaySelectColor(int color) {
        selectPaint.setColor(color);
        invalidate();
    }

    /**
     * Shows the sound file with all of it as the clip, at zoom 0.
     */
    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        // For example, 1152 samples per frame at 44100 Hz gives about 26.12 ms per frame.
        frameMs = soundFile.getSamplesPerFrame() * 1000.0 / soundFile.getSampleRate();
        maxGain = 1;
        for (int gain : soundFile.getFrameGains()) {
            maxGain = Math.max(maxGain, gain);
        }
        leftMs = 0;
        // getDuration uses the frameMs set above, so this must come after it.
        rightMs = getDuration();
        zoom = 0;
        offset = 0;
        invalidate();
    }

    public SoundFile getSoundFile() {
        return soundFile;
    }

    /**
     * Takes the sound file, clip, zoom and position of the view this one replaces.
     */
    public void setEditorState(SoundWaveView source) {
        if (source.soundFile != null) {
            // setSoundFile resets the clip, zoom and offset, so the values copied below must
            // follow it.
            setSoundFile(source.soundFile);
        }
        leftMs = source.leftMs;
        rightMs = source.rightMs;
        progressMs = source.progressMs;
        seek = source.seek;
        zoom = source.zoom;
        offset = source.offset;
        invalidate();
    }

    /**
     * The song's length in ms.
     */
    public int getDuration() {
        // For example, 1000 frames at 26.12 ms give 26122 ms.
        return soundFile == null ? 0 : (int) Math.round(soundFile.getNumFrames() * frameMs);
    }

    /**
     * The shortest clip: one frame.
     */
    public int getMinRangeTime() {
        // Rounded up so the minimum is never shorter than a frame: 26.12 ms gives 27.
        return (int) Math.ceil(frameMs);
    }

    public int getClipLeftMilliseconds() {
        return leftMs;
    }

    public int getClipRightMilliseconds() {
        return rightMs;
    }

    public int getStartFrame() {
        return (int) Math.round(leftMs / frameMs);
    }

    public int getEndFrame() {
        // The end frame is never before the start frame, so getClipDuration is never negative.
        return Math.max(getStartFrame(), (int) Math.round(rightMs / frameMs));
    }

    /**
     * The length of the frames the clip covers, in ms.
     */
    public int getClipDuration() {
        return (int) Math.round((getEndFrame() - getStartFrame()) * frameMs);
    }

    /**
     * Moves the clip's start, not past its end; notify tells the listener (updateStartTime).
     */
    public void setClipLeft(int ms, boolean notify) {
        // Unlike a handle drag, this lets the start reach the end itself, with no one-frame gap.
        leftMs = Math.max(0, Math.min(ms, rightMs));
        invalidate();
        if (notify && listener != null) {
            listener.updateStartTime(leftMs);
        }
    }

    /**
     * Moves the clip's end, not before its start nor past the song's end.
     */
    public void setClipRight(int ms) {
        // Unlike setClipLeft, this never notifies the listener.
        rightMs = Math.max(leftMs, Math.min(ms, getDuration()));
        invalidate();
    }

    /**
     * The playing position, in ms.
     */
    public void setProgress(int ms) {
        progressMs = ms;
        invalidate();
    }

    /**
     * Whether the playing position is drawn.
     */
    public void setSeek(boolean seek) {
        this.seek = seek;
        invalidate();
    }

    public boolean canZoomIn() {
        return soundFile != null && zoom < MAX_ZOOM;
    }

    public boolean canZoomOut() {
        return soundFile != null && zoom > 0;
    }

    public void zoomIn() {
        if (!canZoomIn()) return;
        // Keeps the middle of the view where it is.
        float center = offset + getWidth() / 2f;
        zoom++;
        // Doubling the scale doubles the centre's position in the content. With a width of 1000
        // and offset 0, the centre moves from 500 to 1000, so the offset becomes 500 before
        // setOffset clamps it.
        setOffset(center * 2 - getWidth() / 2f);
    }

    public void zoomOut() {
        if (!canZoomOut()) return;
        float center = offset + getWidth() / 2f;
        zoom--;
        // Halving the scale halves the centre's position. The clamp in setOffset brings zoom 0
        // back to offset 0.
        setOffset(center / 2 - getWidth() / 2f);
    }

    private float pixelsPerFrame() {
        int frames = soundFile == null ? 1 : Math.max(1, soundFile.getNumFrames());
        // For example, a width of 1000 and 2000 frames give 0.5 px per frame at zoom 0 and 32 px
        // at zoom 6.
        return getWidth() / (float) frames * (1 << zoom);
    }

    private void setOffset(float value) {
        // The scroll limit is how far the zoomed waveform extends past the view. At zoom 0 it is
        // 0, so the view cannot scroll.
        float max = soundFile == null ? 0 : Math.max(0, soundFile.getNumFrames() * pixelsPerFrame() - getWidth());
        offset = Math.max(0, Math.min(value, max));
        invalidate();
    }

    private float msToX(int ms) {
        // Converts ms to frames and frames to pixels, then subtracts the scroll. xToMs is the
        // inverse, rounded to whole ms.
        return (float) (ms / frameMs * pixelsPerFrame()) - offset;
    }

    private int xToMs(float x) {
        return (int) Math.round((x + offset) / pixelsPerFrame() * frameMs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new width changes pixelsPerFrame and so the scroll limit; clamping again keeps the
        // offset inside it.
        setOffset(offset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float middle = height / 2f;
        canvas.drawLine(0, middle, width, middle, linePaint);
        if (soundFile == null) return;
        int[] gains = soundFile.getFrameGains();
        float pixels = pixelsPerFrame();
        for (int x = 0; x < width; x++) {
            // Each pixel column shows the frame under it, so when zoomed in several columns repeat
            // one frame.
            int frame = (int) ((x + offset) / pixels);
            // Past the last frame, nothing more is drawn.
            if (frame >= gains.length) break;
            // The loudest frame fills half the height minus 2 px.
            float half = gains[frame] / (float) maxGain * (middle - 2);
            canvas.drawLine(x, middle - half, x, middle + half, wavePaint);
        }
        float left = msToX(leftMs);
        float right = msToX(rightMs);
        // The overlays are clamped to the view, so a clip end scrolled off screen still shades the
        // right area.
        canvas.drawRect(0, 0, Math.max(0, left), height, overlayPaint);
        canvas.drawRect(Math.min(width, right), 0, width, height, overlayPaint);
        // A select colour with zero alpha skips the fill.
        if (Color.alpha(selectPaint.getColor()) != 0) {
            canvas.drawRect(left, 0, right, height, selectPaint);
        }
        canvas.drawLine(left, 0, left, height, handlePaint);
        canvas.drawLine(right, 0, right, height, handlePaint);
        // The left knob sits at the top and the right knob at the bottom.
        canvas.drawCircle(left, handleTouchSize / 3, handleTouchSize / 3, handlePaint);
        canvas.drawCircle(right, height - handleTouchSize / 3, handleTouchSize / 3, handlePaint);
        if (seek) {
            float progress = msToX(progressMs);
            canvas.drawLine(progress, 0, progress, height, wavePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || soundFile == null) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downOffset = offset;
                moved = false;
                // The left handle is tested first, so when both handles are within reach the left
                // one is taken.
                if (Math.abs(x - msToX(leftMs)) < handleTouchSize) {
                    dragging = 1;
                } else if (Math.abs(x - msToX(rightMs)) < handleTouchSize) {
                    dragging = 2;
                } else {
                    dragging = 3;
                }
                // From the down on, the parent may not take the gesture, so a horizontal drag
                // stays with this view.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Nothing moves until the finger passes the slop, so a small shake still counts as
                // a tap.
                if (!moved && Math.abs(x - downX) < touchSlop) return true;
                moved = true;
                if (dragging == 1) {
                    // The start stays at least one frame before the end. With the end at 5000 ms
                    // and 27 ms frames, the start is capped at 4973.
                    leftMs = Math.max(0, Math.min(xToMs(x), rightMs - getMinRangeTime()));
                    if (listener != null) listener.updateStartTime(leftMs);
                } else if (dragging == 2) {
                    rightMs = Math.min(getDuration(), Math.max(xToMs(x), leftMs + getMinRangeTime()));
                    if (listener != null) listener.updateEndTime(rightMs);
                } else {
                    // Dragging left, with x below downX, increases the offset, so the waveform
                    // follows the finger.
                    setOffset(downOffset + downX - x);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved && listener != null) {
                    // A tap reports its time clamped to the song, and does not itself change the
                    // clip.
                    listener.onClipChanged(Math.max(0, Math.min(xToMs(x), getDuration())));
                }
                dragging = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnClipChangedListener {
        /**
         * The waveform was tapped at that time.
         */
        void onClipChanged(int clipMSec);

        void updateStartTime(int startTime);

        void updateEndTime(int endTime);
    }
}
