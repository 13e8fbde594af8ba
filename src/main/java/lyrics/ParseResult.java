/*
 * Immutable pair of a numeric result code and a list of lyric lines; the one-argument constructor
 * leaves the list null.
 */
package lyrics;

import java.util.List;

import lyric.LyricLine;

public class ParseResult {

    private final int code;
    private final List<LyricLine> lines;

    public ParseResult(int code) {
        this.code = code;
        lines = null;
    }

    public ParseResult(int code, List<LyricLine> lines) {
        this.code = code;
        this.lines = lines;
    }

    public int getCode() {
        return code;
    }

    public List<LyricLine> getLines() {
        return lines;
    }

}
