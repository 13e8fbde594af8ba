/*
 * Typed read and write calls over a PreferenceStore named "preference_equalizer". Each call
 * appends a type suffix to the key ("_b", "_f" or "_i"), so one base key can hold a boolean, a
 * float and an int without clashing; for example, putFloat("gain", v) writes "gain_f".
 */
package app.equalizer;

import app.preference.PreferenceStore;

/**
 * Simple wrapper for equalizer preference storage using PreferenceStore.
 */
public class EqualizerPreferences {
    private final PreferenceStore prefs;

    public EqualizerPreferences() {
        this.prefs = new PreferenceStore("preference_equalizer");
    }

    /**
     * A value must be read with the same type it was written with. getInt("x", d) looks at "x_i"
     * and returns d after a putFloat("x", ...).
     */
    public boolean getBoolean(String key, boolean def) {
        return this.prefs.getBoolean(key + "_b", def);
    }

    public float getFloat(String key, float def) {
        return this.prefs.getFloat(key + "_f", def);
    }

    public int getInt(String key, int def) {
        return this.prefs.getInt(key + "_i", def);
    }

    public void putBoolean(String key, boolean value) {
        this.prefs.putBoolean(key + "_b", value);
    }

    public void putFloat(String key, float value) {
        this.prefs.putFloat(key + "_f", value);
    }

    public void putInt(String key, int value) {
        this.prefs.putInt(key + "_i", value);
    }
}
