package effects;

/**
 * Stand-in for the app's native DSP library (not available to this build): the pitch effect,
 * switched by index (-1 = off). It only keeps the values it is given.
 */
public class PitchNative {

    private static int index = -1;
    private static int channel;

    public static void setIndex(int index) {
        PitchNative.index = index;
    }

    /**
     * Attaches the effect to another channel; the kept index stays.
     */
    public static void reset(int channel) {
        PitchNative.channel = channel;
    }
}
