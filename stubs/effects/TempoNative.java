package effects;

/**
 * Stand-in for the app's native DSP library (not available to this build): tempo and pitch, each a
 * 0..1 fraction (0.5 = unchanged). It only keeps the values it is given.
 */
public class TempoNative {

    private static boolean enabled;
    private static float tempo = 0.5f;
    private static float pitch = 0.5f;
    private static int channel;

    public static void setEnabled(boolean enabled) {
        TempoNative.enabled = enabled;
    }

    public static void setTempoAndPitch(float tempo, float pitch) {
        TempoNative.tempo = tempo;
        TempoNative.pitch = pitch;
    }

    /**
     * Attaches the effect to another channel; the kept values stay.
     */
    public static void reset(int channel) {
        TempoNative.channel = channel;
    }
}
