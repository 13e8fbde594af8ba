/*
 * Parses LRC-style lyric text into time-stamped lines. parseReader reads line by line. An offset
 * tag sets a global shift, and a line starting with bracketed timestamps yields one LyricLine per
 * timestamp, all sharing the text after the brackets. Any other line is appended to the previous
 * lyric or, before the first timestamp, collected as untimed text. Afterwards the offset is
 * subtracted, lines are sorted by time, and lines with equal times are merged with newlines. A
 * ParseResult carries a code and the merged list, and parse wraps all of this with opening and
 * closing a LyricResource.
 */
package lyrics;

import app.util.IoUtils;
import app.util.LogUtil;

import android.text.TextUtils;

import app.lyric.NumberUtils;

import lyric.source.LyricResource;

import lyric.LyricLine;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LrcParser implements LyricsParser {

    /**
     * Returns the first index of ch in the range from start up to min(end, length), or -1. An end
     * of -1, as when no ']' was found, gives an empty range.
     */
    private int indexOfChar(char ch, String str, int start, int end) {
        end = Math.min(end, str.length());
        for (int i = start; i < end; i++) {
            if (ch == str.charAt(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 是否是时间行
     *
     * @param line 内容行
     */
    private boolean isTimeLine(String line) {
        // Requires at least 7 characters, an opening bracket and a digit in second place, so tags
        // like [ar:...] are not time lines. A short stamp such as [1:2] falls through to plain
        // text.
        return line.length() >= 7 && line.charAt(0) == '[' && NumberUtils.digitValue(line.charAt(1)) != -1;
    }

    /**
     * 是否是偏移标签行
     *
     * @param line 内容行
     */
    private boolean isOffsetTag(String line) {
        return line.startsWith("[offset:");
    }

    /**
     * 解析歌词时间，格式：[01:57.32][01:28.35]歌词内容
     */
    private boolean parseTimeLines(List<LyricLine> lines, String timeString) {
        // The list is scratch space reused between calls and cleared here; parseReader copies its
        // contents out after each success.
        lines.clear();
        int timeIndex = 0;
        int length = timeString.length();
        try {
            while (timeIndex < length && '[' == timeString.charAt(timeIndex)) {
                // 格式：[00:00.00]
                int rightIndex = indexOfChar(']', timeString, timeIndex, length);
                // Both searches stop at the closing bracket, so a ':' or '.' inside the lyric text
                // is never picked up.
                int minSecFlag = indexOfChar(':', timeString, timeIndex, rightIndex); // 00:00 中间的:
                int secMsFlag = indexOfChar('.', timeString, timeIndex, rightIndex); // 00.00 中间的.
                if (minSecFlag != -1) {
                    if (secMsFlag == -1) {
                        // Example: [01:28] gives min 1 and sec 28, so 60000 + 28000 = 88000 ms.
                        int min = NumberUtils.parseInt(timeString.substring(timeIndex + 1, minSecFlag));
                        int sec = NumberUtils.parseInt(timeString.substring(minSecFlag + 1, rightIndex));
                        if (min >= 0 && sec >= 0) {
                            long time = min * 60000L + sec * 1000L;
                            lines.add(new LyricLine(time));
                        }
                    } else {
                        String minStr = timeString.substring(timeIndex + 1, minSecFlag);
                        String secStr = timeString.substring(minSecFlag + 1, secMsFlag);
                        String msStr = timeString.substring(secMsFlag + 1, rightIndex);
                        int min = NumberUtils.parseInt(minStr);
                        int sec = NumberUtils.parseInt(secStr);
                        int ms = NumberUtils.parseInt(msStr);
                        if (min >= 0 && sec >= 0 && ms >= 0) {
                            long time = min * 60000L + sec * 1000L;
                            // The fraction is scaled by its digit count, so '3' is 300 ms, '32' is
                            // 320 ms and '320' is 320 ms; longer fractions add nothing. Example:
                            // [01:57.32] gives 60000 + 57000 + 320 = 117320.
                            if (msStr.length() == 1) {
                                time = time + ms * 100L;
                            } else if (msStr.length() == 2) {
                                time = time + ms * 10L;
                            } else if (msStr.length() == 3) {
                                time = time + ms;
                            }
                            lines.add(new LyricLine(time));
                        }
                    }
                }
                // 没有找到 ']' 时至少前进一个字符
                timeIndex = Math.max(timeIndex + 1, rightIndex + 1);
            }
        } catch (Exception e) {
            // An exception ends the timestamp scan, but stamps already collected are kept and
            // still receive text.
            LogUtil.error(getClass().getSimpleName(), e);
        }
        if (!lines.isEmpty()) {
            // The text is whatever follows the last bracket group, so a line of timestamps alone
            // gives empty text.
            String text = timeIndex >= length ? "" : timeString.substring(timeIndex);
            for (LyricLine line : lines) {
                line.setText(text);
            }
            return true;
        }
        return false;
    }

    /**
     * 解析整体偏移的时间(ms)
     */
    private int parseOffset(String line) {
        //[offset:-500]
        int rightIndex = indexOfChar(']', line, 8, line.length());
        // The value starts after the 8-character '[offset:' prefix. A missing ']' returns -1,
        // which parseReader treats the same as no offset.
        if (rightIndex >= 0) {
            String offsetStr = line.substring(8, rightIndex);
            return NumberUtils.parseInt(offsetStr);
        }
        return -1;
    }

    @Override
    public ParseResult parse(LyricResource lyricResource) {
        BufferedReader reader = null;
        try {
            reader = lyricResource.open();
            return parseReader(reader);
        } catch (Exception e) {
            LogUtil.error(getClass().getSimpleName(), e);
        } finally {
            IoUtils.closeQuietly(reader);
        }
        // Code 3 is returned when opening or reading throws; the reader is closed either way.
        return new ParseResult(3);
    }

    public ParseResult parseReader(BufferedReader reader) throws IOException {

        // 歌词行
        List<LyricLine> lines = new ArrayList<>();
        // 解析时间行临时行缓存
        List<LyricLine> timeLineCache = new ArrayList<>();
        // 没有时间行时的歌词内容（作为 time=0 的一行）
        StringBuilder extraText = new StringBuilder();
        // 时间偏移
        int offset = 0;
        // 读取内容行
        String line;
        while ((line = reader.readLine()) != null) {
            // 跳过空行
            if (TextUtils.isEmpty(line)) {
                continue;
            }
            // 避免太大行
            if (line.length() > 512) {
                // Overlong lines are cut to 512 characters and marked with ' ...'.
                line = line.substring(0, 512) + " ...";
            }
            // 是否偏移时间行
            if (isOffsetTag(line)) {
                // A later offset tag replaces an earlier one.
                offset = parseOffset(line);
            } else if (isTimeLine(line) && parseTimeLines(timeLineCache, line)) {
                lines.addAll(timeLineCache);
            } else {
                if (!lines.isEmpty()) {
                    // 接着上一行歌词的后面
                    LyricLine lastLine = lines.get(lines.size() - 1);
                    lastLine.setText(lastLine.getText() + "\n" + line);
                } else {
                    // 还没有时间行时，先缓存内容
                    extraText.append(line).append("\n");
                }
            }
        }

        // 新增的无时间歌词
        if (lines.isEmpty()) {
            String newTextStr = extraText.toString();
            // 没有内容
            if (TextUtils.isEmpty(newTextStr)) {
                // Code 4 comes with no lines, for input that is blank or only offset tags.
                return new ParseResult(4);
            }
            lines.add(new LyricLine(0L, newTextStr));
        }

        // 偏移时间
        if (offset != 0 && offset != -1) {
            // 从每行时间中减去偏移
            for (LyricLine lyricLine : lines) {
                // Example: an offset of 500 moves a line at 117320 to 116820, and a negative
                // offset moves lines later. The value -1 is never applied, because it is also
                // parseOffset's failure value.
                lyricLine.setTime(lyricLine.getTime() - offset);
            }
        }

        // 排序
        Collections.sort(lines, new Comparator<LyricLine>() {
            @Override
            public int compare(LyricLine lhs, LyricLine rhs) {
                return (int) (lhs.getTime() - rhs.getTime());
            }
        });

        // 合并多行歌词
        timeLineCache.clear();
        // Because the list is sorted, the last time seen is the largest. It stays 0 when every
        // line is at or before 0 ms.
        long originLastTime = 0;
        LyricLine lastLineCache = null;
        for (LyricLine lyricLine : lines) {
            // 总时间，lines是已经排序的
            if (originLastTime < lyricLine.getTime()) {
                originLastTime = lyricLine.getTime();
            }
            // 之前一行缓存的歌词的时间和当前这一行歌词的时间一样，表示这是同一句歌词的下一行。
            if (lastLineCache != null && lastLineCache.getTime() == lyricLine.getTime()) {
                lastLineCache.setText(lastLineCache.getText() + "\n" + lyricLine.getText());
                continue;
            }
            timeLineCache.add(lyricLine);
            lastLineCache = lyricLine;
        }

        // 时间为0，不是有效的时间格式
        int code = 0;
        if (originLastTime <= 0) {
            // Code 5 still returns the merged lines, for example a single untimed block at time 0.
            code = 5;
        }
        return new ParseResult(code, timeLineCache);
    }
}
