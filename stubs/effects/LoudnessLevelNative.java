package effects;

/**
 * Stand-in for the app's native DSP library (not available to this build): the loudness level
 * effect, switched by index (-1 = off). It only keeps the values it is given.
 */
public class LoudnessLevelNative {

    private static int index = -1;
    private static int channel;

    public static void setIndex(int index) {
        LoudnessLevelNative.index = index;
    }

    /**
     * Attaches the effect to another channel; the kept index stays.
     */
    public static void reset(int channel) {
        LoudnessLevelNative.channel = channel;
    }
}
