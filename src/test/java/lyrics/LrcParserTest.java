/*
 * Checks LrcParser's result codes and lines for string, file and failing resources: 0 for timed
 * lyrics, 5 for text without times, 4 for a resource with only blank lines and 3 for one that
 * cannot be read. Times are in milliseconds.
 */
package lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lyric.LyricLine;
import lyric.source.ErrorLyricResource;
import lyric.source.FileLyricResource;
import lyric.source.StringLyricResource;

@RunWith(RobolectricTestRunner.class)
public class LrcParserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ParseResult parse(String text) {
        return new LrcParser().parse(new StringLyricResource(text));
    }

    @Test
    public void timedLinesAreSortedAndRepeatedTagsShareTheirText() {
        // Traced: [00:02.32] is 2320 ms, [00:10.5] is 10500 and [01:00.325] is 60325, so sorting
        // gives chorus, second, chorus; the ti tag yields no line, and the untimed line joins only
        // the line of the last tag read.
        ParseResult result = parse("[ti:Song]\n[00:10.5]second\n[00:02.32][01:00.325]chorus\nmore chorus\n");
        assertEquals(0, result.getCode());
        List<LyricLine> lines = result.getLines();
        assertEquals(3, lines.size());
        assertEquals(2320, lines.get(0).getTime());
        assertEquals("chorus", lines.get(0).getText());
        assertEquals(10500, lines.get(1).getTime());
        assertEquals("second", lines.get(1).getText());
        // An untimed line continues the line read last.
        assertEquals(60325, lines.get(2).getTime());
        assertEquals("chorus\nmore chorus", lines.get(2).getText());
    }

    @Test
    public void offsetTagMovesEveryLineEarlier() {
        // An offset of 500 is subtracted: 10000 becomes 9500 and 20000 becomes 19500; a tag with
        // no fraction, as [00:10], is accepted.
        List<LyricLine> lines = parse("[offset:500]\n[00:10]a\n[00:20.00]b\n").getLines();
        assertEquals(9500, lines.get(0).getTime());
        assertEquals(19500, lines.get(1).getTime());
    }

    @Test
    public void linesWithTheSameTimeMerge() {
        // Both texts stay, joined by a newline in the order they were read.
        List<LyricLine> lines = parse("[00:05.00]one\n[00:05.00]two\n").getLines();
        assertEquals(1, lines.size());
        assertEquals("one\ntwo", lines.get(0).getText());
    }

    @Test
    public void untimedTextIsOneLineAtZeroWithCode5() {
        // The whole text, trailing newline included, becomes one line at time 0.
        ParseResult result = parse("just words\nand more\n");
        assertEquals(5, result.getCode());
        assertEquals(1, result.getLines().size());
        assertEquals(0, result.getLines().get(0).getTime());
        assertEquals("just words\nand more\n", result.getLines().get(0).getText());
    }

    @Test
    public void emptyAndUnreadableResourcesGiveTheirCodes() {
        ParseResult empty = parse("\n\n");
        assertEquals(4, empty.getCode());
        assertNull(empty.getLines());
        assertEquals(3, new LrcParser().parse(new ErrorLyricResource()).getCode());
    }

    @Test
    public void gbkFileIsReadWithItsCharset() throws Exception {
        File file = folder.newFile("song.lrc");
        // Writes the lyrics as GBK bytes; the assertion only holds if the parser reads the file in
        // that charset rather than a default one.
        Files.write(file.toPath(), "[00:01.00]\u4f60\u597d\u4e16\u754c\n".getBytes("GBK"));
        ParseResult result = new LrcParser().parse(new FileLyricResource(file.getPath()));
        assertEquals("\u4f60\u597d\u4e16\u754c", result.getLines().get(0).getText());
    }
}
