/*
 * Operations a lyric renderer offers its LyricView: attaching and detaching, touch handling,
 * drawing, scroll updates, and setters for playback time, colors, text sizes, spacing, bounds,
 * typeface and alignment.
 */
package lyric.render;

import android.graphics.Canvas;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.prisario.music.model.lrc.view.LyricView;

import app.lrc.LyricLines;

public interface LyricRenderer {

    boolean isScrollable();

    void setIndicatorEnabled(boolean indicatorEnabled);

    void setFadeEdges(float topFactor, float bottomFactor);

    void attachView(LyricView view);

    void detachView(LyricView view);

    void setAutoScroll(boolean autoScroll);

    boolean onTouch(LyricView view, MotionEvent event);

    void setScrollFactor(int scrollFactor);

    void draw(Canvas canvas);

    void setCurrentTime(long currentTime);

    void setNormalColor(int color);

    void setHighlightColor(int color);

    void setNormalTextSize(float size);

    void setHighlightTextSize(float size);

    void setLineSpacing(float spacing);

    LyricLines getLyricLines();

    void updateScroll();

    void setTimeTextSize(float size);

    void setTimeColor(int color);

    void setTypeface(Typeface typeface);

    void setBounds(int left, int top, int right, int bottom);

    /**
     * BaseLyricRenderer reads 0 as left, 2 as right and any other value as centered.
     */
    void setAlignment(int alignment);
}
