/*
 * Draws a vertical list of lyric lines inside a bounds rectangle and lets the user drag or fling
 * through it to choose a seek position. The setters for sizes, bounds and time call updateLayout.
 * It wraps the lines, works out the scroll offset that puts the current line at a target height,
 * sets the allowed scroll range, and reports whether any of this changed. An OverScroller animates
 * between offsets, updateScroll copies its position into scrollOffset, and draw translates the
 * canvas by that offset. Touch events pass from onTouch to a GestureDetector whose callbacks set
 * touching, which shows a time indicator and play button until hideRunnable clears it and restarts
 * the auto-scroll loop. attachView must run before any touch or updateScroll call, because it
 * creates the scroller and gesture detector.
 */
package lyric.render;

import app.util.AppHolder;
import app.util.DateUtil;
import app.util.DensityUtil;

import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.OverScroller;

import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import audio.effect.music.equalizer.musicplayer.R;

import app.musicutil.AudioController;

import com.prisario.music.model.lock.DragDismissLayout;
import com.prisario.music.model.lrc.view.LyricView;

import app.res.DrawableLoader;

import lyric.LyricLine;
import app.lrc.LyricLines;

import util.MathUtil;

import java.util.List;

public class BaseLyricRenderer implements LyricRenderer, GestureDetector.OnGestureListener {
    protected final LyricLines lyricLines;
    protected final Paint timePaint;
    protected final Rect textRect;
    protected final Paint highlightPaint;
    protected final Paint normalPaint;

    protected LyricView lyricView;
    protected Drawable playIcon;
    protected OverScroller scroller;
    protected GestureDetector gestureDetector;
    /**
     * Playback position used to pick the highlighted line; setCurrentTime only does work when the
     * value actually changes.
     */
    protected long currentTime = 25000;
    /**
     * Set in onDown when the finger lands on the play icon while the indicator is showing;
     * onSingleTapUp then seeks instead of clicking the view.
     */
    protected boolean playPressed;
    /**
     * Running sum of vertical move distances before the touch slop is passed, cleared on every
     * down event.
     */
    protected float scrollAccum;
    /**
     * True from the first real drag or fling until hideRunnable runs; while true, draw shows the
     * indicator and setCurrentTime leaves the scroll position alone.
     */
    protected boolean touching;
    protected boolean indicatorEnabled;
    /**
     * Read lazily from ViewConfiguration on the first scroll; zero means it has not been read yet.
     */
    protected float touchSlop;
    /**
     * -1 marks the value as stale; setTimeTextSize and setAlignment reset it so the next
     * getIndicatorWidth call measures again.
     */
    protected int cachedIndicatorWidth = -1;
    /**
     * The current line index, offset and content height from the previous updateLayout are
     * compared with the new ones to report whether anything changed.
     */
    protected int lastLineIndex = -1;
    // 0: 左对齐, 1: 居中, 2: 右对齐
    protected int alignment = 1;
    protected float scrollOffset;
    /**
     * Clamp range from updateLayout, shared by fling, drag, auto-scroll and the layout itself.
     */
    protected float minScroll;
    protected float maxScroll;
    /**
     * Kept so updateLayout can rescale the offset in proportion when the content height changes.
     */
    protected float lastContentHeight;
    /**
     * Ends the touch state and restarts auto-scroll. After a drag it is posted with a 3000 ms
     * delay, so the indicator stays visible that long after the finger lifts.
     */
    protected final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            touching = false;
            invalidateView();
            // 恢复自动滚动
            if (lyricView != null && autoScroll) {
                lyricView.removeCallbacks(autoScrollRunnable);
                lyricView.post(autoScrollRunnable);
            }
        }
    };
    /**
     * Gradient stop positions for the top and bottom fade; a value of zero or below turns that
     * edge off.
     */
    private float fadeStart;
    private float fadeEnd;
    protected boolean autoScroll;
    /**
     * Gap added after every wrapped text row, both when drawing and when computing layout heights.
     */
    protected float lineSpacing;
    /**
     * While auto-scroll is on and the mode is 5, moves the text up one pixel every 30 ms and
     * cancels any running fling first. Once any of these conditions fails, it stops posting
     * itself.
     */
    protected final Runnable autoScrollRunnable = new Runnable() {

        protected long step;

        @Override
        public void run() {
            if (lyricView != null &&
                    autoScroll &&
                    lyricLines.getMode() == 5) {
                if (scroller != null && !scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                // Lowering the offset moves the text upward; at minScroll the clamp holds it in
                // place while the loop keeps running.
                scrollOffset = MathUtil.clamp(scrollOffset - 1, minScroll, maxScroll);
               
                invalidateView();
                if (step == 0) {
                    step = (long) (1000 / normalPaint.getTextSize());
                }
                lyricView.postDelayed(this, 30);
            }
        }
    };

    /**
     * The paints start at their default text size, and lineSpacing is read from that default;
     * later text size changes do not recompute it.
     */
    public BaseLyricRenderer(LyricLines lyricLines) {
        this.lyricLines = lyricLines;

        textRect = new Rect();
        normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timePaint.setStrokeWidth(1);
        lineSpacing = normalPaint.getFontSpacing();
    }

    /**
     * Horizontal space reserved for the time indicator and taken off the wrap width during layout.
     * It is 0 when the indicator is off or the alignment is not centered. When centered, it is
     * twice the width of a formatted zero time plus 27 dp; for example, a 40 px time text at
     * density 2 gives 80 + 54 = 134 px. With no Application available it returns 0 without
     * caching, so the next call tries again.
     */
    protected int getIndicatorWidth() {
        if (!indicatorEnabled) {
            return 0;
        } else if (cachedIndicatorWidth == -1) {
            if (alignment != 1) {
                cachedIndicatorWidth = 0;
            } else {
                Application application = AppHolder.getInstance().getApplication();
                if (application == null) {
                    return 0;
                } else {
                    cachedIndicatorWidth = (int) (timePaint.measureText(
                            DateUtil.formatTime(0)) * 2 + DensityUtil.dp2px(application, 27));
                }
            }
        }
        return cachedIndicatorWidth;
    }

    /**
     * Hit test against the play icon bounds widened by 32 px on every side; for a 48 px icon at x
     * 100..148, any x from 69 to 179 counts.
     */
    protected boolean isOnPlayButton(int x, int y) {
        if (playIcon == null) return false;
        Rect playIconRect = playIcon.getBounds();
        return x > playIconRect.left - 32 &&
                x < playIconRect.right + 32 &&
                y > playIconRect.top - 32 &&
                y < playIconRect.bottom + 32;
    }

    /**
     * postInvalidate allows calls from any thread; nothing happens while no view is attached.
     */
    protected void invalidateView() {
        if (lyricView != null) {
            lyricView.postInvalidate();
        }
    }

    // 统一触摸占用起始：滑动与惯性手势回调共用
    protected void beginTouch() {
        touching = true;
        // Stops the parent from intercepting, so the rest of the gesture stays with this view;
        // this needs an attached view.
        lyricView.getParent().requestDisallowInterceptTouchEvent(true);
        lyricView.removeCallbacks(hideRunnable);
        // 用户接管：完全停止并移除后台自动滚动
        lyricView.removeCallbacks(autoScrollRunnable);
    }

    // 按速度启动惯性滚动
    protected void flingScroll(int velocityY) {
        if (scroller == null || velocityY == 0) return;
        int startY;
        // When an animation is still running, the fling starts from where it would have ended, so
        // quick repeated gestures do not lose distance.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            startY = scroller.getFinalY();
        } else {
            startY = (int) scrollOffset;
        }
        scroller.fling(0, startY, 0, velocityY, 0, 0, (int) minScroll, (int) maxScroll);
        invalidateView();
    }

    // 累积式对位滑动（避免动画过程叠加距离跳转）
    protected void scrollByDelta(int dy) {
        if (scroller == null || dy == 0) return;
        int currentFinalY;
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            currentFinalY = scroller.getFinalY();
        } else {
            currentFinalY = (int) scrollOffset;
        }
        // GestureDetector reports distance as previous minus current position, so a finger moving
        // down gives a negative dy and a larger offset; for example, final 100 with dy -20 targets
        // 120, clamped to the range.
        int target = (int) MathUtil.clamp(currentFinalY - dy, minScroll, maxScroll);
        scroller.startScroll(0, currentFinalY, 0, target - currentFinalY);
        invalidateView();
    }

    // 平滑滚动到绝对偏移位置；running 时从现 finalY 开始
    protected void scrollToOffset(int target) {
        if (scroller == null) return;
        int startY;
        if (scroller.isFinished()) {
            startY = (int) scrollOffset;
        } else {
            startY = scroller.getFinalY();
            scroller.abortAnimation();
        }
        // The target is not clamped here; setCurrentTime passes an offset that updateLayout has
        // already clamped.
        scroller.startScroll(0, startY, 0, target - startY);
        invalidateView();
    }

    @Override
    public boolean isScrollable() {
        return true;
    }

    @Override
    public void setIndicatorEnabled(boolean indicatorEnabled) {
        this.indicatorEnabled = indicatorEnabled;
    }

    @Override
    public void setFadeEdges(float topFactor, float bottomFactor) {
        fadeStart = topFactor;
        fadeEnd = bottomFactor;
    }

    @Override
    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        if (lyricView != null) {
            // Removing before posting keeps a single pending copy of the loop when this is called
            // repeatedly.
            lyricView.removeCallbacks(autoScrollRunnable);
            if (autoScroll) {
                lyricView.post(autoScrollRunnable);
            }
        }
    }

    @Override
    public void setScrollFactor(int factor) {

    }

    /**
     * The scroller, gesture detector and play icon are created once and kept across re-attaching;
     * the icon is sized to 24 dp and tinted with the current time color.
     */
    @Override
    public void attachView(LyricView view) {

        lyricView = view;
        if (scroller == null) {
            scroller = new OverScroller(view.getContext());
        }
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(view.getContext(), this);
        }
        if (playIcon == null) {
            playIcon = DrawableLoader.getDrawable(view.getContext(), R.drawable.vector_lyric_play);
            int dip = DensityUtil.dp2px(view.getContext(), 24);
            playIcon.setBounds(0, 0, dip, dip);
            DrawableCompat.setTint(playIcon, timePaint.getColor());
        }
        // 初始/重绑定 LyricView 时启动自动滚动循环
        if (autoScroll) {
            lyricView.removeCallbacks(autoScrollRunnable);
            lyricView.post(autoScrollRunnable);
        }
    }

    /**
     * Walks up the parent chain comparing exact classes, so a subclass of the requested type does
     * not match. It stops at a parent that returns itself and returns null when nothing matches.
     */
    protected ViewGroup findParentOfClass(View view, Class<? extends ViewGroup> parent) {
        ViewParent parentView = view.getParent();
        while (parentView != null) {
            if (parentView.getClass() == parent) {
                return (ViewGroup) parentView;
            }
            ViewParent p = parentView.getParent();
            if (parentView == p) {
                break;
            } else {
                parentView = p;
            }
        }
        return null;
    }

    /**
     * The lookup runs once on the first handled touch and its result is cached even when null,
     * because dragLayoutFound stops any further search.
     */
    protected DragDismissLayout dragLayout;
    protected boolean dragLayoutFound;

    @Override
    public void detachView(LyricView view) {
        if (autoScroll) {
            lyricView.removeCallbacks(autoScrollRunnable);
        }
        lyricView = null;
    }

    @Override
    public boolean onTouch(LyricView view, MotionEvent event) {
        // With the indicator off or the view disabled, touches are not consumed, any active touch
        // state ends at once, and auto-scroll restarts.
        if (!indicatorEnabled || !view.isEnabled()) {
            endTouchIfActive();
            // 自动滚动开启时恢复滚动
            if (autoScroll) {
                lyricView.removeCallbacks(autoScrollRunnable);
                lyricView.post(autoScrollRunnable);
            }
            return false;
        }

        // 拖动歌词时暂停自动滚动
        if (autoScroll) {
            lyricView.removeCallbacks(autoScrollRunnable);
        }

        if (!dragLayoutFound) {
            dragLayout = (DragDismissLayout) findParentOfClass(view,
                    DragDismissLayout.class);
            dragLayoutFound = true;
        }
        if (dragLayout != null) {
            // Keeps the dismiss container from taking over the gesture from down until up or
            // cancel.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    dragLayout.setDisallowInterceptTouchEvent(true);
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    dragLayout.setDisallowInterceptTouchEvent(false);
                    break;
                }
            }
        }

        // The detector calls onDown, onScroll, onFling and onSingleTapUp below, which update
        // touching, playPressed and the scroller.
        boolean handled = gestureDetector.onTouchEvent(event);

        // After a drag the indicator lingers for 3 s. A touch that never became a drag runs
        // hideRunnable at once, which also restarts auto-scroll.
        if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (touching) {
                // touching=true 从不在此重置，hideRunnable 中统一恢复
                lyricView.postDelayed(hideRunnable, 3000);
            } else {
                hideRunnable.run();
            }
        }
        return handled;
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn until there are lines and bounds have been set.
        if (lyricLines.size() == 0 || textRect.width() <= 0) return;
        // 模式为 5 时不设置渐隐
        if (lyricLines.getMode() != 5) {
            // The gradient coordinates are shifted by -scrollOffset because the shader is used
            // after the canvas translate, which keeps the fade fixed to textRect on screen.
            LinearGradient lg = createFadeGradient(
                textRect.centerX(), (float) textRect.top - scrollOffset,
                textRect.centerX(), (float) textRect.bottom - scrollOffset,
                normalPaint.getColor());
            if (lg != null) {
                normalPaint.setShader(lg);
            }
        }
        // Wraps the lines to the text width minus the indicator space, matching what updateLayout
        // measured.
        lyricLines.layout(highlightPaint, textRect.width() - getIndicatorWidth(), true);
        int lineIndex = lyricLines.getLineIndex(currentTime);

        canvas.save();
        canvas.translate(0, scrollOffset);

        float y = 0;
        float x;
        if (alignment == 0) {
            x = textRect.left;
        } else if (alignment == 2) {
            x = textRect.right;
        } else {
            x = textRect.centerX();
        }
        //绘制歌词
        for (int i = 0; i < lyricLines.size(); i++) {
            Paint paint = lineIndex == i ? highlightPaint : normalPaint;
            LyricLine line = lyricLines.getLine(i);
            List<String> texts = line.getTexts();
            // Row height is the paint's own text size, so the highlighted line's rows can differ
            // in height from the others.
            float lineHeight = paint.getTextSize();
            for (int j = 0; j < line.getLineCount(); j++) {
                //在view范围内绘制歌词
                if (y + scrollOffset >= textRect.top - lineHeight && y + scrollOffset <= textRect.bottom) {
                    canvas.drawText(texts.get(j), x, DensityUtil.baselineOf(paint, y + lineHeight / 2f), paint);
                }

                // Rows outside textRect are skipped but still move y forward, so later rows keep
                // their positions.
                y += lineHeight + lineSpacing;
            }
        }
        //恢复画布
        canvas.restore();

        if (indicatorEnabled && touching && !lyricLines.isBusy()) {//绘制进度显示
            //绘制当前播放时间
            String time = DateUtil.formatTime(getCurrentTimeAtCenter());
            float timeLeft = timePaint.measureText(time);

            x = textRect.left;
            timePaint.setAlpha(255);
            canvas.drawText(time, x, DensityUtil.baselineOf(timePaint, textRect.centerY()), timePaint);

            //绘制播放按钮
            float iconRight = textRect.right;
            if (playIcon != null) {
                Rect rect = playIcon.getBounds();
                // Right-aligns the icon and centers it vertically on textRect; moving its bounds
                // here also moves the hit area that isOnPlayButton checks.
                rect.offsetTo(textRect.right - rect.width(), textRect.centerY() - rect.height() / 2);
                playIcon.setBounds(rect);
                playIcon.draw(canvas);
                iconRight = rect.left;
            }

            // The rule runs between the time text and the icon, leaving a 24 px gap on each side.
            float left = x + timeLeft + 24;
            float right = iconRight - 24;

            //绘制横线
            canvas.drawLine(left, textRect.centerY(), right, textRect.centerY(), timePaint);
        }
    }

    /**
     * When not touching and the mode is 0, updateLayout computes a new offset. scrollOffset is
     * then put back to its old value so the scroller animates from there instead of jumping. A new
     * animation starts only if none is running toward the same target. Without a scroller the
     * offset jumps, and in other modes the time only changes the highlight.
     */
    @Override
    public void setCurrentTime(long currentTime) {
        if (this.currentTime != currentTime) {
            this.currentTime = currentTime;
            float oldOffset = scrollOffset;
            if (!touching && lyricLines.getMode() == 0 && updateLayout(false)) {
                int target = (int) scrollOffset;
                if (scroller != null) {
                    scrollOffset = oldOffset;
                    if (scroller.isFinished() || scroller.getFinalY() != target) {
                        scrollToOffset(target);
                    }
                }
            }
        }

    }

    /**
     * In mode 5, a color with alpha below 179 gets 51 added; for example, alpha 100 becomes 151,
     * while alpha 179 and above is kept.
     */
    @Override
    public void setNormalColor(int color) {
        if (lyricLines.getMode() == 5) {
            int alpha = Color.alpha(color);
            if (alpha < 179) {
                alpha += 51;
                color = ColorUtils.setAlphaComponent(color, Math.min(alpha, 255));
            }
        }
        normalPaint.setColor(color);
    }

    @Override
    public void setHighlightColor(int color) {
        highlightPaint.setColor(color);
    }

    /**
     * updateLayout(true) rescales the current offset to the new content height instead of snapping
     * to the current line.
     */
    @Override
    public void setNormalTextSize(float textSize) {
        normalPaint.setTextSize(textSize);
        updateLayout(true);
    }

    @Override
    public void setHighlightTextSize(float textSize) {
        highlightPaint.setTextSize(textSize);
        updateLayout(true);
    }

    /**
     * A negative spacing falls back to the font's default spacing. No relayout happens here, so
     * offsets update on the next layout call.
     */
    @Override
    public void setLineSpacing(float spacing) {
        lineSpacing = spacing >= 0 ? spacing : normalPaint.getFontSpacing();
    }

    @Override
    public LyricLines getLyricLines() {
        return lyricLines;
    }

    /**
     * Needs the scroller from attachView. While the animation is still moving, it copies the
     * scroller's position into scrollOffset and requests a redraw.
     */
    @Override
    public void updateScroll() {
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrY();
            invalidateView();
        }
    }

    /**
     * Clearing the cache makes the next layout measure the indicator again with the new size.
     */
    @Override
    public void setTimeTextSize(float textSize) {
        cachedIndicatorWidth = -1;
        timePaint.setTextSize(textSize);
    }

    @Override
    public void setTimeColor(int color) {
        timePaint.setColor(color);
        if (playIcon != null) {
            DrawableCompat.setTint(playIcon, color);
        }
    }

    @Override
    public void setTypeface(Typeface typeface) {
        highlightPaint.setTypeface(typeface);
        normalPaint.setTypeface(typeface);
    }

    /**
     * Bounds feed the wrap width, the centering target and the scroll range, so the layout is
     * rebuilt here.
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        textRect.set(left, top, right, bottom);
        updateLayout(true);
    }

    /**
     * Any value other than 0 or 2 is treated as centered; the indicator width depends on this, so
     * its cache is cleared.
     */
    @Override
    public void setAlignment(int align) {
        alignment = align;
        Paint.Align paintAlign;
        if (align == 0) {
            paintAlign = Paint.Align.LEFT;
        } else if (align == 2) {
            paintAlign = Paint.Align.RIGHT;
        } else {
            paintAlign = Paint.Align.CENTER;
        }
        normalPaint.setTextAlign(paintAlign);
        highlightPaint.setTextAlign(paintAlign);
        cachedIndicatorWidth = -1;
    }

    /**
     * A play press only registers while the indicator is already showing. Returning true makes the
     * detector deliver the rest of the gesture.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        // Stop any running scroll when the finger goes down.
        scroller.abortAnimation();
        if (touching && isOnPlayButton((int) e.getX(), (int) e.getY())) {
            playPressed = true;
        } else {
            playPressed = false;
        }
        scrollAccum = 0;
        return true;
    }

    /**
     * A positive velocityY (finger moving down) raises the offset within the current scroll range.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        beginTouch();
        flingScroll((int) velocityY);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * Before touching, moves only add up until their sum reaches the touch slop; then the sum is
     * scrolled. For example, with a slop of 16, moves of 5, 5 and 20 scroll by 30.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!touching) {
            if (touchSlop == 0) {
                touchSlop = ViewConfiguration.get(lyricView.getContext()).getScaledTouchSlop();
            }
            scrollAccum += distanceY;
            if (Math.abs(scrollAccum) < touchSlop) {
                return true;
            } else {
                distanceY = scrollAccum;
                scrollAccum = 0;
            }
        }
        // Once touching, each move scrolls by its full distance.
        beginTouch();
        scrollByDelta((int) distanceY);
        return true;
    }


    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * A play tap seeks to the line at the center and ends the touch state at once. The ACTION_UP
     * handling in onTouch then finds touching false and runs hideRunnable, which restarts
     * auto-scroll.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (playPressed) {
            int newTime = (int) getCurrentTimeAtCenter();
            currentTime = newTime;
            lyricView.removeCallbacks(hideRunnable);
            touching = false;
            lyricView.getParent().requestDisallowInterceptTouchEvent(false);
            invalidateView();
            AudioController.getInstance().seekTo(newTime, true);
        } else if (lyricView != null) {
            lyricView.performClick();
        }
        return true;
    }

    protected long getCurrentTimeAtCenter() {
        int centerLineIndex = lyricLines.getLineIndex(currentTime);
        float y = textRect.centerY();
        float offset = scrollOffset;//第一行歌词顶部
        //遍历所有歌词
        for (int i = 0, count = lyricLines.size(); i < count; i++) {
            Paint paint = centerLineIndex == i ? highlightPaint : normalPaint;
            LyricLine line = lyricLines.getLine(i);
            if (i == count - 1) {//最后一句歌词直接返回
                return line.getTime();
            }
            float lineHeight = lineSpacing + paint.getTextSize();
            //上一行歌词底部
            float start = offset;
            //当前歌词高度
            float height = line.getLineCount() * lineHeight;
            //下一行歌词顶部
            offset += height;
            //当前歌词位于屏幕中心，返回对应时间
            if (y >= start && y < offset) {
                return line.getTime();
            }
        }
        return 0;
    }


    /**
     * Places the current line's top at bottom. In mode 5, bottom is 1.5 spacings plus one normal
     * text size; otherwise the current line's block is centered on textRect. Earlier lines add
     * rows at normal size. Example: center 400, current line of 2 rows at highlight size 40 with
     * spacing 10 gives a block of 90 and bottom 355; three earlier rows at 30 give offset 120;
     * newScroll is 235.
     */
    protected boolean updateLayout(boolean animate) {
        LyricLines lines = this.lyricLines;
        float newScroll = 0;
        float contentHeight = 0;
        int currentLineIndex;
        if (lines.size() == 0 || textRect.width() <= 0) {
            currentLineIndex = -1;
        } else {
            lines.layout(highlightPaint, textRect.width() - getIndicatorWidth(), true);
            float highlightSize = highlightPaint.getTextSize();
            float normalSize = normalPaint.getTextSize();
            currentLineIndex = lyricLines.getLineIndex(currentTime);
            float ls = lineSpacing;
            float offset = 0;
            // A negative line index skips this loop and leaves offset at 0.
            for (int i = 0; i < currentLineIndex; i++) {
                offset += (normalSize + ls) * lines.getLine(i).getLineCount();
            }
            float bottom;
            if (lines.getMode() == 5) {
                bottom = 1.5f * ls + normalSize;
            } else {
                bottom = textRect.centerY();
                if (currentLineIndex >= 0) {
                    int cnt = lines.getLine(currentLineIndex).getLineCount();
                    if (cnt > 0) {
                        float currH = cnt * highlightSize + (cnt - 1) * ls;
                        bottom -= currH / 2f;
                    }
                }
            }
            newScroll = bottom - offset;
            // 计算总内容高度
            for (int i = 0; i < lines.size(); i++) {
                float ch = (i == currentLineIndex ? highlightSize : normalSize) + ls;
                contentHeight += ch * lines.getLine(i).getLineCount();
            }
            // 内容高度变化时按比例保持当前滚动位置
            if (animate && scrollOffset != 0 && lastContentHeight > 0 && contentHeight > 0) {
                float compensation = (bottom - scrollOffset) / lastContentHeight * contentHeight;
                newScroll = bottom - compensation;
            }
            // In modes other than 5, the range lets the content's end rise to the center and its
            // top fall to the center.
            if (lines.getMode() == 5) {
                minScroll = textRect.bottom - bottom - contentHeight;
                maxScroll = bottom;
            } else {
                minScroll = (int) (textRect.centerY() - contentHeight);
                maxScroll = textRect.centerY();
            }
            newScroll = MathUtil.clamp(newScroll, minScroll, maxScroll);
        }
        // Callers use this result to decide whether to start a scroll animation.
        boolean changed = lastLineIndex != currentLineIndex || newScroll != scrollOffset
                || contentHeight != lastContentHeight;
        lastLineIndex = currentLineIndex;
        scrollOffset = newScroll;
        lastContentHeight = contentHeight;
        return changed;
    }

    // 正在触摸时立即结束触摸状态并刷新
    protected void endTouchIfActive() {
        if (touching) {
            lyricView.removeCallbacks(hideRunnable);
            // This runs synchronously, so auto-scroll also restarts here when enabled.
            hideRunnable.run();
        }
    }

    /**
     * Builds color stops from transparent at the faded edges to c. For example, fadeStart 0.1 and
     * fadeEnd 0.9 give transparent at 0, solid from 0.1 to 0.9, and transparent at 1. The
     * transparent color comes from normalPaint's color, not from c, and CLAMP carries the end
     * colors beyond the two points.
     */
    protected LinearGradient createFadeGradient(float x1, float y1, float x2, float y2, int c) {
        if (fadeStart <= 0 && fadeEnd <= 0) return null;
        int transparent = ColorUtils.setAlphaComponent(normalPaint.getColor(), 0);
        int[] colors;
        float[] positions;
        if (fadeStart > 0 && fadeEnd > 0) {
            colors = new int[]{transparent, c, c, transparent};
            positions = new float[]{0f, fadeStart, fadeEnd, 1f};
        } else if (fadeStart > 0) {
            colors = new int[]{transparent, c, c};
            positions = new float[]{0f, fadeStart, 1f};
        } else {
            colors = new int[]{c, c, transparent};
            positions = new float[]{0f, fadeEnd, 1f};
        }
        return new LinearGradient(x1, y1, x2, y2, colors, positions, Shader.TileMode.CLAMP);
    }
}
