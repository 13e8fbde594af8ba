package lyric;

import java.util.Collections;
import java.util.List;

/**
 * One timed lyric entry: its start time in ms, its text (may hold several lines joined by '\n'),
 * and the rows it wraps into once laid out to a width.
 */
public class LyricLine {

    private long time;
    private String text;
    private List<String> texts;

    public LyricLine(long time) {
        this(time, "");
    }

    public LyricLine(long time, String text) {
        this.time = time;
        this.text = text;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        texts = null;
    }

    /**
     * The rows drawn for this line; before a layout, the text as one row.
     */
    public List<String> getTexts() {
        return texts == null ? Collections.singletonList(text) : texts;
    }

    public void setTexts(List<String> texts) {
        this.texts = texts;
    }

    public int getLineCount() {
        return getTexts().size();
    }
}
