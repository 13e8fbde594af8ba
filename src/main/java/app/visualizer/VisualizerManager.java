package app.visualizer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Feeds the visualizer renderers: while the song's position moves (updateProgress) and a
 * renderer is registered, a SpectrumSampler reads the spectrum every 50 ms and the levels and
 * peaks go to each renderer on the main thread. Sampling stops when the position has not moved
 * for a second, on release(), and when the last renderer leaves.
 */
public class VisualizerManager {
    private static final long SAMPLE_INTERVAL = 50;
    private static final long IDLE_TIMEOUT = 1000;

    private static VisualizerManager instance;

    private final List<VisualizerCallback> callbacks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            SpectrumData data = (SpectrumData) msg.obj;
            for (VisualizerCallback callback : new ArrayList<>(callbacks)) {
                // Renderers implement one of three callback versions; the others are no-ops.
                callback.onFftData(data.getLevels(), data.getPeaks());
                callback.updateBars(data.getLevels(), data.getPeaks());
                callback.update(data.getLevels(), data.getPeaks());
            }
        }
    };
    private final Runnable idleTask = this::release;
    private Timer timer;
    private int position = -1;

    public static synchronized VisualizerManager getInstance() {
        if (instance == null) {
            instance = new VisualizerManager();
        }
        return instance;
    }

    public void addCallback(VisualizerCallback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void removeCallback(VisualizerCallback callback) {
        callbacks.remove(callback);
        if (callbacks.isEmpty()) release();
    }

    public void updateProgress(int progress) {
        boolean moving = progress != position;
        position = progress;
        if (!moving || callbacks.isEmpty()) {
            return;
        }
        handler.removeCallbacks(idleTask);
        handler.postDelayed(idleTask, IDLE_TIMEOUT);
        if (timer == null) {
            timer = new Timer("visualizer");
            timer.schedule(new SpectrumSampler(handler, 0), 0, SAMPLE_INTERVAL);
            setAnimating(true);
        }
    }

    /**
     * Stops sampling.
     */
    public void release() {
        handler.removeCallbacks(idleTask);
        if (timer != null) {
            timer.cancel();
            timer = null;
            setAnimating(false);
        }
    }

    private void setAnimating(boolean animating) {
        for (VisualizerCallback callback : new ArrayList<>(callbacks)) {
            callback.setAnimating(animating);
            callback.setRunning(animating);
        }
    }

    /**
     * What a renderer gets. The renderers come in three versions (setAnimating/onFftData,
     * setAnimating/updateBars, setRunning/update), so each method does nothing unless overridden.
     */
    public interface VisualizerCallback {
        default void setAnimating(boolean animating) {
        }

        default void onFftData(float[] fftData, float[] waveData) {
        }

        default void updateBars(float[] spectrums, float[] peaks) {
        }

        default void setRunning(boolean start) {
        }

        default void update(float[] spectrum, float[] band) {
        }
    }
}
