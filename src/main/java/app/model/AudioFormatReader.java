package app.model;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.prisario.music.entity.Music;

/**
 * Reads a song file's bitrate and sample rate from its first track's format.
 */
public class AudioFormatReader {
    private static final AudioFormatReader INSTANCE = new AudioFormatReader();

    public static AudioFormatReader getInstance() {
        return INSTANCE;
    }

    /**
     * {bitrate in bps, sample rate in Hz}; -1 for a value the file does not give.
     */
    public int[] readFormat(Music music) {
        int[] info = {-1, -1};
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(music.getPath());
            if (extractor.getTrackCount() > 0) {
                MediaFormat format = extractor.getTrackFormat(0);
                if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                    info[0] = format.getInteger(MediaFormat.KEY_BIT_RATE);
                }
                if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                    info[1] = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                }
            }
        } catch (Exception e) {
            // An unreadable file gives no values.
        } finally {
            extractor.release();
        }
        return info;
    }
}
