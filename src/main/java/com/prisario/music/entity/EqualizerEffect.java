/*
 * Describes one equalizer setting as a preset id, a preset name and ten band gains, and can be
 * parcelled or copied into another instance. Band access is checked against ten slots:
 * out-of-range reads return 0, and out-of-range writes or bulk sets of the wrong length are
 * ignored. Equality depends only on the preset id.
 */
package com.prisario.music.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import audio.effect.music.equalizer.musicplayer.R;

import java.util.Arrays;

public class EqualizerEffect implements Parcelable {

    public int presetId;// 预设Id
    public String presetName;    // 预设名称
    /**
     * Allocated with ten slots; setBandGains copies into this array instead of replacing it, while
     * the Parcel constructor assigns whatever array was read.
     */
    public float[] bandGains = new float[10];// 增益值

    public EqualizerEffect() {
    }

    protected EqualizerEffect(Parcel in) {
        presetId = in.readInt();
        presetName = in.readString();
        bandGains = in.createFloatArray();
    }

    public void copyFrom(EqualizerEffect equalizerSet) {
        this.presetId = equalizerSet.presetId;
        this.presetName = equalizerSet.presetName;
        setBandGains(equalizerSet.bandGains);
    }

    public String getDisplayName(Context context) {
        // Preset id 1 shows the localized user-defined label; any other id shows the stored
        // presetName.
        return presetId == 1 ? context.getString(R.string.equalizer_effect_user_defined) : presetName;
    }

    public int getPresetId() {
        return presetId;
    }

    public String getPresetName() {
        return presetName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public float getBandGain(int which) {
        // For example, which = 10 or -1 returns 0 instead of throwing.
        if (which >= 0 && which < 10) {
            return bandGains[which];
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EqualizerEffect that = (EqualizerEffect) o;
        return this.presetId == that.presetId;
    }

    @Override
    public int hashCode() {
        return presetId;
    }

    /**
     * Returns the array itself, so writing into it changes this effect's gains.
     */
    public float[] getBandGains() {
        return bandGains;
    }

    public void setPresetId(int presetId) {
        this.presetId = presetId;
    }

    public void setPresetName(String presetName) {
        this.presetName = presetName;
    }

    public void setBandGain(int which, float value) {
        if (which >= 0 && which < 10) {
            bandGains[which] = value;
        }
    }

    public void setBandGains(float[] bandGains) {
        // A null array or one of any other length, for example 9 values, leaves the current gains
        // as they were, without an error.
        if (bandGains != null && bandGains.length == 10) {
            System.arraycopy(bandGains, 0, this.bandGains, 0, 10);
        }
    }

    @Override
    public String toString() {
        return "EqualizerEffect{" +
                "id=" + presetId +
                ", name='" + presetName + '\'' +
                ", values=" + Arrays.toString(bandGains) +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(presetId);
        dest.writeString(presetName);
        dest.writeFloatArray(bandGains);
    }

    public static final Creator<EqualizerEffect> CREATOR = new Creator<EqualizerEffect>() {
        @Override
        public EqualizerEffect createFromParcel(Parcel in) {
            return new EqualizerEffect(in);
        }

        @Override
        public EqualizerEffect[] newArray(int size) {
            return new EqualizerEffect[size];
        }
    };
}
