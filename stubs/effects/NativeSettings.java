package effects;

/**
 * Stand-in for the app's native DSP library (not available to this build): its shared settings, of
 * which only the channel is kept.
 */
public class NativeSettings {

    private static int channel;

    public static void reset(int channel) {
        NativeSettings.channel = channel;
    }
}
