/*
 * Holds a fixed-size pair of level and peak arrays that update overwrites in place, taking a lock
 * per array; the getters return the arrays themselves, not copies.
 */
package app.visualizer;

public class SpectrumData {
    private final float[] levels;
    private final float[] peaks;

    public SpectrumData(int size) {
        levels = new float[size];
        peaks = new float[size];
    }

    public float[] getLevels() {
        synchronized (this.levels) {
            return this.levels;
        }
    }

    public float[] getPeaks() {
        synchronized (this.peaks) {
            return peaks;
        }
    }

    public void update(float[] levels, float[] peaks) {
        synchronized (this.levels) {
            // Inputs longer than the constructor size throw ArrayIndexOutOfBoundsException;
            // shorter ones leave the tail values unchanged.
            System.arraycopy(levels, 0, this.levels, 0, levels.length);
        }
        synchronized (this.peaks) {
            System.arraycopy(peaks, 0, this.peaks, 0, peaks.length);
        }
    }
}
