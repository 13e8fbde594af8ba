/*
 * Writes a PCM WAV with a 44-byte header and zeroed samples, then opens it with jaudiotagger to
 * add the given tags, skipping any that are null.
 */
package mediastore;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * Song files for tests: a mono 16-bit 8 kHz WAV of silence of the given length, with tags.
 */
public class TestSongs {

    public static void write(File file, int ms, String title, String artist, String album, String genre) throws Exception {
        file.getParentFile().mkdirs();
        // Two bytes per sample at 8000 samples a second: 5000 ms gives 80000 bytes.
        int data = 8000 * ms / 1000 * 2;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            // DataOutputStream writes big-endian, so each number is byte-reversed into WAV's
            // little-endian order; 36 counts the header bytes after this field up to the sample
            // data.
            out.writeInt(Integer.reverseBytes(36 + data));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(8000));
            // Byte rate is 8000 samples times 2 bytes, and the block align below is 2 bytes per
            // frame.
            out.writeInt(Integer.reverseBytes(16000));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(data));
            out.write(new byte[data]);
        }
        AudioFile audioFile = AudioFileIO.read(file);
        // The WAV just written carries no tag, so one is created here.
        Tag tag = audioFile.getTagOrCreateAndSetDefault();
        set(tag, FieldKey.TITLE, title);
        set(tag, FieldKey.ARTIST, artist);
        set(tag, FieldKey.ALBUM, album);
        set(tag, FieldKey.GENRE, genre);
        audioFile.commit();
    }

    private static void set(Tag tag, FieldKey key, String value) throws Exception {
        if (value != null) {
            tag.setField(key, value);
        }
    }
}
