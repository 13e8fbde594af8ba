package app.visualizer;

/**
 * Softens a spectrum in place: each pass blends every value with its two neighbours (1:2:1),
 * keeping the ends.
 */
public class SpectrumSmoother {

    public static void smooth(float[] values, int passes) {
        for (int pass = 0; pass < passes; pass++) {
            float previous = values[0];
            for (int i = 1; i < values.length - 1; i++) {
                float current = values[i];
                values[i] = (previous + current * 2 + values[i + 1]) / 4f;
                previous = current;
            }
        }
    }
}
