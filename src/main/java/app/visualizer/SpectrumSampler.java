/*
 * A TimerTask that, on each run, reads 128 floats of spectrum data from a BASS channel and maps
 * each one to a 0..1 display level. It stores the levels in a reused SpectrumData and sends that
 * object to the handler as message 0.
 */
package app.visualizer;

import android.os.Handler;
import android.view.animation.DecelerateInterpolator;

import com.un4seen.bass.BASS;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.TimerTask;

import util.MathUtil;

public class SpectrumSampler extends TimerTask {
    /**
     * The lock is static, so runs of all samplers are serialized against each other.
     */
    private static final Object lock = new Object();
    private final Handler handler;
    private final ByteBuffer buffer;
    private final float[] levels;
    private final float[] displayLevels;
    private final SpectrumData data;
    private final DecelerateInterpolator interpolator;
    private final int channel;

    public SpectrumSampler(Handler handler, int channel) {
        this.handler = handler;
        this.channel = channel;
        buffer = ByteBuffer.allocate(512);
        buffer.order(ByteOrder.nativeOrder());
        levels = new float[128];
        displayLevels = new float[128];
        data = new SpectrumData(128);
        interpolator = new DecelerateInterpolator();
    }

    @Override
    public void run() {
        synchronized (lock) {
            int bytes = BASS.BASS_ChannelGetData(channel, buffer, -1073741824);
            if (bytes > 0) {
                buffer.asFloatBuffer().get(levels);
                for (int i = 0; i < levels.length; i++) {
                    // Square root, clamp, then DecelerateInterpolator's 1 - (1 - x)²: a raw 0.04
                    // becomes 0.2, then 0.36.
                    float level = MathUtil.clamp((float) Math.sqrt(levels[i]), 0, 1);
                    levels[i] = interpolator.getInterpolation(level);
                }
                data.update(levels, displayLevels);
            }
            // The message is sent even when nothing was read, carrying the values from the last
            // successful read.
            handler.obtainMessage(0, data).sendToTarget();
        }
    }
}
