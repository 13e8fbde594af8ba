package effects;

/**
 * Stand-in for the app's native DSP library (not available to this build): the balance effect
 * (value -1 left .. 1 right), an on/off effect with one value. It only keeps the values it is
 * given.
 */
public class BalanceNative {

    private static boolean enabled;
    private static float value;
    private static int channel;

    public static void setEnabled(boolean enabled) {
        BalanceNative.enabled = enabled;
    }

    public static void setValue(float value) {
        BalanceNative.value = value;
    }

    /**
     * Attaches the effect to another channel; the kept values stay.
     */
    public static void reset(int channel) {
        BalanceNative.channel = channel;
    }
}
