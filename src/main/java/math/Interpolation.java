package math;

/**
 * Linear mapping between a range and the unit interval.
 */
public class Interpolation {

    /**
     * Where value lies between min and max, as 0 at min and 1 at max.
     */
    public static float normalize(float min, float max, float value) {
        return (value - min) / (max - min);
    }

    /**
     * The point at fraction t of the way from start to end.
     */
    public static float lerp(float start, float end, float t) {
        return start + (end - start) * t;
    }
}
