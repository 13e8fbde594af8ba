package app.lrc;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.lyric.LyricStatus;

import lyric.LyricLine;

import lyrics.ParseResult;

/**
 * The lines of one song's lyrics and how they were found. The mode is the parse result code (0
 * timed, 5 untimed, 3 unreadable, 4 empty) or a LyricStatus code (no lyrics, still loading).
 * layout wraps each line into rows for a paint and a width, and is redone only when those change.
 */
public class LyricLines {

    private final int mode;
    private final List<LyricLine> lines;

    private int layoutWidth = -1;
    private float layoutTextSize;
    private Typeface layoutTypeface;
    private boolean layoutWrap;

    public LyricLines(int mode, List<LyricLine> lines) {
        this.mode = mode;
        this.lines = lines == null ? Collections.<LyricLine>emptyList() : lines;
    }

    public LyricLines(ParseResult result) {
        this(result.getCode(), result.getLines());
    }

    public int getMode() {
        return mode;
    }

    /**
     * The kind of lyrics as the dialogs take it: 5 timed lines (their timing can be adjusted), 0
     * untimed text, else the mode.
     */
    public int getType() {
        return mode == 0 ? 5 : mode == 5 ? 0 : mode;
    }

    /**
     * True while the lyrics are still being looked for.
     */
    public boolean isBusy() {
        return mode == LyricStatus.LOADING;
    }

    public int size() {
        return lines.size();
    }

    public LyricLine getLine(int index) {
        return lines.get(index);
    }

    /**
     * The last line starting at or before the time, -1 before the first line.
     */
    public int getLineIndex(long time) {
        int low = 0;
        int high = lines.size() - 1;
        int index = -1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (lines.get(mid).getTime() <= time) {
                index = mid;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        return index;
    }

    /**
     * Splits each line at its line breaks and, when wrap is set, into rows no wider than width,
     * breaking after a space where the row has one.
     */
    public synchronized void layout(Paint paint, int width, boolean wrap) {
        if (width == layoutWidth && paint.getTextSize() == layoutTextSize
                && paint.getTypeface() == layoutTypeface && wrap == layoutWrap) {
            return;
        }
        layoutWidth = width;
        layoutTextSize = paint.getTextSize();
        layoutTypeface = paint.getTypeface();
        layoutWrap = wrap;
        for (LyricLine line : lines) {
            List<String> rows = new ArrayList<>();
            for (String part : line.getText().split("\n")) {
                if (!wrap || width <= 0 || part.isEmpty()) {
                    rows.add(part);
                    continue;
                }
                String rest = part;
                do {
                    int count = Math.max(1, paint.breakText(rest, true, width, null));
                    if (count < rest.length()) {
                        int space = rest.lastIndexOf(' ', count);
                        if (space > 0) {
                            count = space + 1;
                        }
                    }
                    rows.add(rest.substring(0, count).trim());
                    rest = rest.substring(count);
                } while (!rest.trim().isEmpty());
            }
            line.setTexts(rows);
        }
    }
}
