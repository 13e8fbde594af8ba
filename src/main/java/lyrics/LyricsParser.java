package lyrics;

import lyric.source.LyricResource;

/**
 * Turns a lyric resource into timed lines plus a result code.
 */
public interface LyricsParser {

    /**
     * 解析歌词
     *
     * @param lyricsResource 歌词资源
     * @return 解析结果
     */
    ParseResult parse(LyricResource lyricsResource);
}
