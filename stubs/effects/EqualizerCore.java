package effects;

/**
 * Stand-in for the app's native DSP library (not available to this build): the 10-band equalizer,
 * gains in dB (-15..15). It only keeps the values it is given.
 */
public class EqualizerCore {

    private static final String[] BAND_LABELS = {"31", "62", "125", "250", "500", "1K", "2K", "4K", "8K", "16K"};

    private static boolean enabled;
    private static final float[] gains = new float[10];
    private static int channel;

    public static void setEnabled(boolean enabled) {
        EqualizerCore.enabled = enabled;
    }

    public static void setBandGain(int band, float gain) {
        gains[band] = gain;
    }

    public static void setBandGains(float[] bandGains) {
        System.arraycopy(bandGains, 0, gains, 0, gains.length);
    }

    /**
     * The centre frequency of a band in Hz, as the equalizer screen labels it.
     */
    public static String getBandLabel(int band) {
        return BAND_LABELS[band];
    }

    /**
     * Attaches the equalizer to another channel; the kept gains stay.
     */
    public static void reset(int channel) {
        EqualizerCore.channel = channel;
    }
}
