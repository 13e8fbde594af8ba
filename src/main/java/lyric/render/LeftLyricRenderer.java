/*
 * Variant of the base renderer that starts with left-aligned paints, ignores mostly horizontal
 * drags, and pins the current line near the top instead of centering it. Its draw repeats the base
 * drawing, but it applies the fade gradient in every mode and places the time text just left of
 * the play icon, after a rule that starts at x 24. Its updateLayout sets the same fields and
 * returns the same change flag, so the base setters and setCurrentTime work with it unchanged.
 */
package lyric.render;

import app.util.DateUtil;
import app.util.DensityUtil;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import lyric.LyricLine;
import app.lrc.LyricLines;

import util.MathUtil;

import java.util.List;

public class LeftLyricRenderer extends BaseLyricRenderer {

    /**
     * Both paints start left-aligned before any setAlignment call.
     */
    public LeftLyricRenderer(LyricLines lyricLines) {
        super(lyricLines);
        normalPaint.setTextAlign(Paint.Align.LEFT);
        highlightPaint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    public void draw(Canvas canvas) {
        if (lyricLines.size() == 0 || textRect.width() <= 0) return;
        // Unlike the base class, the fade is applied whatever the mode, spanning textRect's height
        // from its top.
        LinearGradient lg = createFadeGradient(
            textRect.centerX(), (float) textRect.top - scrollOffset,
            textRect.centerX(), (float) textRect.top - scrollOffset + textRect.height(),
            normalPaint.getColor());
        if (lg != null) {
            normalPaint.setShader(lg);
        }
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
            float lineHeight = paint.getTextSize();
            for (int j = 0; j < line.getLineCount(); j++) {
                if (y + scrollOffset >= textRect.top - lineHeight && y + scrollOffset <= textRect.bottom) {
                    canvas.drawText(texts.get(j), x, DensityUtil.baselineOf(paint, y + lineHeight / 2f), paint);
                }
                y += lineHeight + lineSpacing;
            }
        }

        canvas.restore();

        // The indicator uses the same visibility rule as the base class but a different horizontal
        // arrangement.
        if (indicatorEnabled && touching && !lyricLines.isBusy()) {
            String time = DateUtil.formatTime(getCurrentTimeAtCenter());
            timePaint.setAlpha(255);

            float iconRight = textRect.right;
            if (playIcon != null) {
                Rect rect = playIcon.getBounds();
                rect.offsetTo(textRect.right - rect.width(), textRect.centerY() - rect.height() / 2);
                playIcon.setBounds(rect);
                playIcon.draw(canvas);
                iconRight = rect.left;
            }

            float timeWidth = timePaint.measureText(time);
            // With the icon's left at 300 and a time text 60 wide, left is 192, the rule spans x
            // 24..192, and the text runs from 216 to 276, ending 24 px before the icon.
            float left = iconRight - 48 - timeWidth;
            canvas.drawLine(24, textRect.centerY(), left, textRect.centerY(), timePaint);
            canvas.drawText(time, 24 + left, DensityUtil.baselineOf(timePaint, textRect.centerY()), timePaint);
        }
    }

    /**
     * Gestures that move more sideways than vertically return false before any slop accumulation
     * or scrolling; for example, distances (12, -5) are dropped.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (Math.abs(distanceX) > Math.abs(distanceY)) return false;
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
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
            for (int i = 0; i < currentLineIndex; i++) {
                offset += (normalSize + ls) * lines.getLine(i).getLineCount();
            }
            // Puts the current line's top three times (1.5 spacings + normal size) below the
            // origin; for example, spacing 10 and size 30 give 135.
            float bottom = (1.5f * ls + normalSize) * 3;
            newScroll = bottom - offset;
            for (int i = 0; i < lines.size(); i++) {
                float ch = (i == currentLineIndex ? highlightSize : normalSize) + ls;
                contentHeight += ch * lines.getLine(i).getLineCount();
            }
            // The same proportional rescale as the base class, keeping the relative position when
            // the content height changes.
            if (animate && scrollOffset != 0 && lastContentHeight > 0 && contentHeight > 0) {
                newScroll = bottom - (bottom - scrollOffset) / lastContentHeight * contentHeight;
            }
            // The content's end may rise to the vertical center, and its top may sink to bottom in
            // mode 5, or to the center otherwise.
            minScroll = textRect.centerY() - contentHeight;
            maxScroll = this.lyricLines.getMode() == 5
                ? bottom
                : textRect.centerY();
            newScroll = MathUtil.clamp(newScroll, minScroll, maxScroll);
        }
        boolean changed = lastLineIndex != currentLineIndex || newScroll != scrollOffset
                || contentHeight != lastContentHeight;
        lastLineIndex = currentLineIndex;
        scrollOffset = newScroll;
        lastContentHeight = contentHeight;
        return changed;
    }
}
