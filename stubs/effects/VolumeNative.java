package effects;

/**
 * Stand-in for the app's native DSP library (not available to this build): the volume boost
 * (0..1). It only keeps the values it is given.
 */
public class VolumeNative {

    private static boolean enabled;
    private static float volume;
    private static int channel;

    public static void setEnabled(boolean enabled) {
        VolumeNative.enabled = enabled;
    }

    public static void setVolume(float volume) {
        VolumeNative.volume = volume;
    }

    /**
     * Attaches the effect to another channel; the kept values stay.
     */
    public static void reset(int channel) {
        VolumeNative.channel = channel;
    }
}
