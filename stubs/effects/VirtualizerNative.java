package effects;

/**
 * Stand-in for the app's native DSP library (not available to this build): the virtualizer effect,
 * switched by index (-1 = off). It only keeps the values it is given.
 */
public class VirtualizerNative {

    private static int index = -1;
    private static int channel;

    public static void setIndex(int index) {
        VirtualizerNative.index = index;
    }

    /**
     * Attaches the effect to another channel; the kept index stays.
     */
    public static void reset(int channel) {
        VirtualizerNative.channel = channel;
    }
}
