package effects;

/**
 * Stand-in for the app's native DSP library (not available to this build): the 3D rotation effect
 * (value 0..1), an on/off effect with one value. It only keeps the values it is given.
 */
public class StereoNative {

    private static boolean enabled;
    private static float value;
    private static int channel;

    public static void setEnabled(boolean enabled) {
        StereoNative.enabled = enabled;
    }

    public static void setValue(float value) {
        StereoNative.value = value;
    }

    /**
     * Attaches the effect to another channel; the kept values stay.
     */
    public static void reset(int channel) {
        StereoNative.channel = channel;
    }
}
