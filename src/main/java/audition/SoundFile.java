/*
 * load picks the reader by extension, and the reader fills the format fields and frameGains.
 * getNumFrames, the gain array and writeClip all work on that frame count. A WAV keeps the offset
 * and length of its data chunk, so a WAV clip is a byte range copied from the source behind a new
 * header. An MP3 clip re-reads the compressed frames from the start of the file, counting them one
 * per extractor sample as readCompressed counted its input.
 */
package audition;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.ParcelFileDescriptor;

import app.util.FileUtil;
import app.util.LogUtil;

import clip.ClipWriter;

import com.prisario.music.entity.Music;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A song read for the audio editor: its length in frames of equal duration, one loudness value
 * (gain, 0..32767) per frame for the waveform, and the writing of a range of frames as a new file
 * of the same format. WAV (PCM) is read with own code. MP3 is read with the platform's extractor,
 * its waveform comes from the platform's decoder, and its clip is the MP3 frames of the range.
 */
public class SoundFile {
    /**
     * Compared in lower case, so "WAV" and "Mp3" match as well.
     */
    private static final List<String> EXTENSIONS = Arrays.asList("wav", "mp3");
    /**
     * Samples per channel in one WAV frame; at 44100 Hz one frame lasts about 23 ms.
     */
    private static final int WAV_SAMPLES_PER_FRAME = 1024;

    private String path;
    private boolean wav;
    private int sampleRate;
    private int channels;
    private int samplesPerFrame;
    /**
     * One gain per frame; its length is the frame count that the rest of the class uses.
     */
    private int[] frameGains;
    // WAV
    private int bitsPerSample;
    /**
     * Byte position of the data chunk's payload; it stays 0 until that chunk is found, which is
     * what ends readWav's chunk loop.
     */
    private long dataOffset;
    /**
     * Kept within the file's real size, so a truncated file is read only as far as it goes.
     */
    private long dataLength;
    // MP3
    private int bitrate;

    /**
     * Whether the editor can cut files with this extension (without the dot).
     */
    public static boolean isSupported(String extension) {
        // A null extension is not supported.
        return extension != null && EXTENSIONS.contains(extension.toLowerCase(Locale.ROOT));
    }

    /**
     * Reads the song's file; null when it can't be read.
     */
    public static SoundFile load(Music music) {
        SoundFile soundFile = new SoundFile();
        soundFile.path = music.getPath();
        // Any extension other than wav goes through the extractor.
        soundFile.wav = "wav".equalsIgnoreCase(FileUtil.getExtension(music.getPath(), false));
        try {
            if (soundFile.wav) {
                soundFile.readWav();
            } else {
                soundFile.readCompressed();
            }
        } catch (Exception e) {
            LogUtil.error("SoundFile", e);
            return null;
        }
        // A file with no frames counts as unreadable.
        return soundFile.frameGains.length > 0 ? soundFile : null;
    }

    public int getNumFrames() {
        return frameGains.length;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    /**
     * The format as the editor shows it, e.g. "WAV | 44100 Hz | 16 bit | stereo".
     */
    public String getInfo() {
        String channelText = channels == 1 ? "mono" : channels == 2 ? "stereo" : channels + " channels";
        if (wav) {
            return "WAV | " + sampleRate + " Hz | " + bitsPerSample + " bit | " + channelText;
        }
        // bitrate is in bits per second, so 128000 shows as 128 kbps; 0 (unknown) leaves that part
        // out.
        return "MP3 | " + sampleRate + " Hz | " + (bitrate > 0 ? bitrate / 1000 + " kbps | " : "") + channelText;
    }

    /**
     * The MIME type of the file and of its clips.
     */
    public String getMimeType() {
        return wav ? "audio/x-wav" : "audio/mpeg";
    }

    /**
     * Writes frames start .. start + count (as far as the song goes) through the writer, which is
     * closed after. Returns whether the clip was written and kept.
     */
    public boolean writeClip(ClipWriter writer, int startFrame, int numFrames) {
        boolean written = false;
        try (ParcelFileDescriptor descriptor = writer.open();
             OutputStream out = new FileOutputStream(descriptor.getFileDescriptor())) {
            // With 100 frames, start 90 and count 20 give frames 90..100; start 120 gives the
            // empty range 100..100, which writes a WAV header with no data and an empty MP3.
            int start = Math.max(0, Math.min(startFrame, getNumFrames()));
            int end = Math.max(start, Math.min(startFrame + numFrames, getNumFrames()));
            if (wav) {
                writeWav(out, start, end);
            } else {
                writeMp3(out, start, end);
            }
            out.flush();
            // Set only once the whole range is out, so close(false) discards a partial clip.
            written = true;
        } catch (Exception e) {
            LogUtil.error("SoundFile", e);
        }
        // The descriptor and stream are already closed here, because try-with-resources closes
        // them before the catch and the code after it.
        return writer.close(written);
    }

    // ---------------------------------------------------------------- WAV

    private void readWav() throws IOException {
        // Only needed here, to size the frames.
        int blockAlign = 0;
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] header = new byte[12];
            file.readFully(header);
            // The RIFF header has "RIFF" in bytes 0-3, the size in bytes 4-7 and "WAVE" in bytes
            // 8-11.
            if (!"RIFF".equals(new String(header, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(header, 8, 4, "US-ASCII"))) {
                throw new IOException("not a WAV file: " + path);
            }
            // Chunks until "data"; "fmt " must come before it.
            while (dataOffset == 0) {
                byte[] chunk = new byte[8];
                file.readFully(chunk);
                String id = new String(chunk, 0, 4, "US-ASCII");
                // Chunk sizes are unsigned 32-bit little-endian, so they are masked into a long.
                long size = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
                if ("fmt ".equals(id)) {
                    byte[] fmt = new byte[(int) size];
                    file.readFully(fmt);
                    ByteBuffer buffer = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
                    // Within the fmt chunk: offset 0 holds the format code (1 is PCM), 2 the
                    // channels, 4 the sample rate, 12 the block align and 14 the bits per sample.
                    if (buffer.getShort(0) != 1) {
                        throw new IOException("not PCM: " + path);
                    }
                    channels = buffer.getShort(2);
                    sampleRate = buffer.getInt(4);
                    blockAlign = buffer.getShort(12);
                    bitsPerSample = buffer.getShort(14);
                } else if ("data".equals(id)) {
                    // A data chunk met before fmt leaves blockAlign at 0, and the check below then
                    // rejects the file.
                    dataOffset = file.getFilePointer();
                    dataLength = Math.min(size, file.length() - dataOffset);
                } else {
                    // Chunks are padded to an even length, so an odd size skips one extra byte.
                    file.seek(file.getFilePointer() + size + (size & 1));
                }
            }
            if (blockAlign == 0 || (bitsPerSample != 8 && bitsPerSample != 16)) {
                throw new IOException("unsupported WAV: " + path);
            }
            samplesPerFrame = WAV_SAMPLES_PER_FRAME;
            int frameBytes = samplesPerFrame * blockAlign;
            // A 16-bit stereo file has blockAlign 4, so a frame is 4096 bytes; 10000 data bytes
            // make 3 frames (rounded up), and the last frame holds 1808 bytes.
            int numFrames = (int) ((dataLength + frameBytes - 1) / frameBytes);
            frameGains = new int[numFrames];
            byte[] frame = new byte[frameBytes];
            file.seek(dataOffset);
            for (int i = 0; i < numFrames; i++) {
                // Only the last frame can be shorter than frameBytes.
                int length = (int) Math.min(frameBytes, dataLength - (long) i * frameBytes);
                file.readFully(frame, 0, length);
                frameGains[i] = peak(ByteBuffer.wrap(frame, 0, length).order(ByteOrder.LITTLE_ENDIAN), bitsPerSample);
            }
        }
    }

    /**
     * The loudest sample of the PCM in the buffer, on the 16-bit scale.
     */
    private static int peak(ByteBuffer pcm, int bits) {
        int max = 0;
        if (bits == 8) {
            while (pcm.hasRemaining()) {
                // 8-bit PCM is unsigned around 128, and the shift brings it to the 16-bit scale: 0
                // becomes -32768 and 255 becomes 32512.
                max = Math.max(max, Math.abs(((pcm.get() & 0xff) - 128) << 8));
            }
        } else {
            while (pcm.remaining() >= 2) {
                max = Math.max(max, Math.abs((int) pcm.getShort()));
            }
        }
        // The magnitude of -32768 is 32768, so it is capped to the 0..32767 gain range.
        return Math.min(max, 32767);
    }

    private void writeWav(OutputStream out, int start, int end) throws IOException {
        // Rebuilt from channels and bits, because readWav keeps no blockAlign field.
        int blockAlign = channels * bitsPerSample / 8;
        long frameBytes = (long) samplesPerFrame * blockAlign;
        long from = start * frameBytes;
        // The end is cut at dataLength because the last frame may be short.
        long length = Math.min(end * frameBytes, dataLength) - from;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The standard 44-byte header: the RIFF size is 36 plus the data length, fmt is 16 bytes,
        // and the byte rate is sampleRate * blockAlign (44100 * 4 = 176400 for 16-bit stereo).
        header.put("RIFF".getBytes("US-ASCII")).putInt((int) (36 + length)).put("WAVE".getBytes("US-ASCII"));
        header.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(sampleRate).putInt(sampleRate * blockAlign).putShort((short) blockAlign).putShort((short) bitsPerSample);
        header.put("data".getBytes("US-ASCII")).putInt((int) length);
        out.write(header.array());
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            file.seek(dataOffset + from);
            byte[] buffer = new byte[8192];
            while (length > 0) {
                int read = file.read(buffer, 0, (int) Math.min(buffer.length, length));
                // Stops early if the source ends before the range does.
                if (read < 0) break;
                out.write(buffer, 0, read);
                length -= read;
            }
        }
    }

    // ---------------------------------------------------------------- MP3

    private MediaExtractor openExtractor() throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("audio/")) {
                // Only the first audio track is selected.
                extractor.selectTrack(i);
                return extractor;
            }
        }
        // Released here because the caller never receives the extractor.
        extractor.release();
        throw new IOException("no audio in " + path);
    }

    /**
     * One frame per compressed frame of the file; each frame's gain is the peak of what the
     * decoder makes of it.
     */
    private void readCompressed() throws IOException {
        MediaExtractor extractor = openExtractor();
        MediaCodec decoder = null;
        try {
            // The selected track's format supplies the sample rate, channels, bitrate and decoder
            // type.
            MediaFormat format = extractor.getTrackFormat(extractor.getSampleTrackIndex());
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
            }
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, null, null, 0);
            decoder.start();
            List<Integer> gains = new ArrayList<>();
            // Counts the compressed samples queued to the decoder; this count becomes the frame
            // count.
            int inputFrames = 0;
            long lastTimeUs = 0;
            boolean inputDone = false;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                if (!inputDone) {
                    // A 10 ms wait on each side, so input and output are both polled on each pass
                    // and neither stalls the other.
                    int inputIndex = decoder.dequeueInputBuffer(10000);
                    if (inputIndex >= 0) {
                        int size = extractor.readSampleData(decoder.getInputBuffer(inputIndex), 0);
                        if (size < 0) {
                            // An empty buffer flagged end-of-stream marks the end of input; the
                            // decoder then flags its last output the same way, which ends the
                            // loop.
                            decoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            // The last sample's time stands in for the duration when the format
                            // gives none.
                            lastTimeUs = extractor.getSampleTime();
                            decoder.queueInputBuffer(inputIndex, 0, size, lastTimeUs, 0);
                            extractor.advance();
                            inputFrames++;
                        }
                    }
                }
                int outputIndex = decoder.dequeueOutputBuffer(info, 10000);
                if (outputIndex >= 0) {
                    // Empty output buffers add no gain.
                    if (info.size > 0) {
                        ByteBuffer pcm = decoder.getOutputBuffer(outputIndex);
                        // Limits the buffer to its valid bytes; the slice lets peak read them from
                        // index 0 as 16-bit little-endian PCM.
                        pcm.position(info.offset).limit(info.offset + info.size);
                        gains.add(peak(pcm.slice().order(ByteOrder.LITTLE_ENDIAN), 16));
                    }
                    // Each output buffer goes back to the decoder so that it can keep producing.
                    decoder.releaseOutputBuffer(outputIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
                }
            }
            // The decoder may give one buffer more or less than there are frames.
            frameGains = new int[inputFrames];
            // When there are fewer gains than frames, the remaining frames keep a gain of 0.
            for (int i = 0; i < inputFrames && i < gains.size(); i++) {
                frameGains[i] = gains.get(i);
            }
            long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : lastTimeUs;
            // The average samples per compressed frame: 240 s at 44100 Hz over 9188 frames gives
            // 10584000 / 9188, which rounds to 1152; 1152 is also used when there are no frames.
            samplesPerFrame = inputFrames == 0 ? 1152 : (int) Math.max(1, Math.round(durationUs * (double) sampleRate / 1000000 / inputFrames));
        } finally {
            // The decoder and extractor are released even when decoding throws.
            if (decoder != null) {
                decoder.release();
            }
            extractor.release();
        }
    }

    /**
     * MP3 frames stand alone, so the frames of the range one after the other make the clip.
     */
    private void writeMp3(OutputStream out, int start, int end) throws IOException {
        MediaExtractor extractor = openExtractor();
        try {
            // Each compressed frame has to fit into 16 KB.
            ByteBuffer buffer = ByteBuffer.allocate(16384);
            // Frames before start are read and skipped, because the clip's frame numbers count
            // extractor samples from the beginning of the file.
            for (int i = 0; i < end; i++) {
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) break;
                if (i >= start) {
                    // readSampleData fills the buffer from offset 0, so the first size bytes of
                    // the array are the frame.
                    out.write(buffer.array(), buffer.arrayOffset(), size);
                }
                extractor.advance();
            }
        } finally {
            extractor.release();
        }
    }
}
