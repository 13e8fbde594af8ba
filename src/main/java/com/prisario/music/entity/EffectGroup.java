/*
 * Holds one saved set of audio-effect settings: an enable flag and a value for each adjustable
 * effect, integer index fields for other effects, and nested EqualizerEffect and TempoEffect
 * objects. Groups are passed between components as Parcelables, and the Parcel constructor must
 * read fields in exactly the order writeToParcel writes them. copy and copyFrom transfer every
 * field and copy the nested equalizer and tempo into the receiver's own instances instead of
 * sharing references. Identity is the group id alone, because equals and hashCode ignore every
 * setting.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class EffectGroup implements Parcelable {

    /**
     * The only input to equals and hashCode.
     */
    private int groupId;
    private String name;
    private boolean equalizerEnable; //  是否启用均衡器
    private EqualizerEffect equalizer; //  均衡器音效(预设音效 或 自定义)
    private int reverbIndex; //  混响效果音效
    private boolean rotateEnable; //  是否启用音频旋转
    private float rotate; //  音频旋转值
    private boolean reverseEnable; //  是否启用倒放
    private float reverse; //  倒放值
    private boolean balanceEnable; //  是否启用平衡器
    private float balance; //  平衡值
    private boolean sampleRateEnable; //  是否启用采样率
    private float sampleRate; //  采样率
    private boolean tempoEnable; //  是否启用变速不变调
    private TempoEffect tempo; //  变调音效
    private boolean soundChangerEnable; //  是否启用声音变调器
    private int compressorIndex; //  压缩器音效所在位置
    private int autoWahIndex; //  包络wah音效所在位置
    private int distortionIndex; //  失真器音效所在位置
    private int phaserIndex; // 移向器音效所在位置
    private int chorusIndex; // 和声器音效所在位置
    private int category;

    public EffectGroup() {
        // Both nested effects exist from construction onward, which copy and copyFrom need because
        // they write into these instances instead of replacing them.
        this.equalizer = new EqualizerEffect();
        this.tempo = new TempoEffect();
    }

    /**
     * Chains to the no-arg constructor so the nested effects are created before the id is set.
     */
    public EffectGroup(int groupId) {
        this();
        this.groupId = groupId;
    }

    /**
     * Does not chain to the no-arg constructor, so equalizer and tempo come entirely from the
     * parcel. Each read must mirror writeToParcel; for example, swapping category and
     * equalizerIndex in only one of the two methods would give each field the other's value on the
     * way back.
     */
    protected EffectGroup(Parcel in) {
        groupId = in.readInt();
        name = in.readString();
        category = in.readInt();
        equalizerIndex = in.readInt();
        equalizerEnable = in.readByte() != 0;
        equalizer = in.readParcelable(EqualizerEffect.class.getClassLoader());
        reverbIndex = in.readInt();
        rotateEnable = in.readByte() != 0;
        rotate = in.readFloat();
        reverseEnable = in.readByte() != 0;
        reverse = in.readFloat();
        balanceEnable = in.readByte() != 0;
        balance = in.readFloat();
        sampleRateEnable = in.readByte() != 0;
        sampleRate = in.readFloat();
        tempoEnable = in.readByte() != 0;
        tempo = in.readParcelable(TempoEffect.class.getClassLoader());
        soundChangerEnable = in.readByte() != 0;
        compressorIndex = in.readInt();
        autoWahIndex = in.readInt();
        distortionIndex = in.readInt();
        phaserIndex = in.readInt();
        chorusIndex = in.readInt();
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public void setBalanceEnabled(boolean enable) {
        this.balanceEnable = enable;
    }

    public void setChorusIndex(int chorusIndex) {
        this.chorusIndex = chorusIndex;
    }

    public void setCompressorIndex(int compressorIndex) {
        this.compressorIndex = compressorIndex;
    }

    public void setDistortionIndex(int distortionIndex) {
        this.distortionIndex = distortionIndex;
    }

    /**
     * Stores the given reference itself, so later changes to that object show up in this group,
     * unlike copy and copyFrom, which copy values into the existing instance.
     */
    public void setEqualizer(EqualizerEffect equalizer) {
        this.equalizer = equalizer;
    }

    public void setEqualizerEnable(boolean equalizerEnable) {
        this.equalizerEnable = equalizerEnable;
    }

    public void setEqualizerIndex(int equalizerIndex) {
        this.equalizerIndex = equalizerIndex;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setPhaserIndex(int phaserIndex) {
        this.phaserIndex = phaserIndex;
    }

    public void setReverbIndex(int reverbIndex) {
        this.reverbIndex = reverbIndex;
    }

    public void setReverse(float reverse) {
        this.reverse = reverse;
    }

    public void setReverseEnable(boolean reverseEnable) {
        this.reverseEnable = reverseEnable;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public void setRotateEnable(boolean rotateEnable) {
        this.rotateEnable = rotateEnable;
    }

    public void setSampleRate(float sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setSampleRateEnable(boolean sampleRateEnable) {
        this.sampleRateEnable = sampleRateEnable;
    }

    public void setSoundChangerEnable(boolean soundChangerEnable) {
        this.soundChangerEnable = soundChangerEnable;
    }

    public void setTempo(TempoEffect tempo) {
        this.tempo = tempo;
    }

    public void setTempoEnable(boolean tempoEnable) {
        this.tempoEnable = tempoEnable;
    }

    /**
     * Builds a fresh group and fills it field by field; the nested equalizer and tempo are passed
     * through copyFrom into the new group's own instances rather than shared.
     */
    public EffectGroup copy() {
        EffectGroup group = new EffectGroup();
        group.groupId = groupId;
        group.name = name;
        group.category = category;

        group.equalizerIndex = equalizerIndex;
        group.equalizerEnable = equalizerEnable;
        // EqualizerEffect.copyFrom copies gains only from a ten-value array, so if the source
        // gains have another length the copy keeps the zero gains from its constructor.
        group.equalizer.copyFrom(equalizer);

        group.reverbIndex = reverbIndex;

        group.rotateEnable = rotateEnable;
        group.rotate = rotate;

        group.reverseEnable = reverseEnable;
        group.reverse = reverse;

        group.balanceEnable = balanceEnable;
        group.balance = balance;

        group.sampleRateEnable = sampleRateEnable;
        group.sampleRate = sampleRate;

        group.tempoEnable = tempoEnable;
        group.tempo.copyFrom(tempo);

        group.soundChangerEnable = soundChangerEnable;

        group.compressorIndex = compressorIndex;
        group.autoWahIndex = autoWahIndex;
        group.distortionIndex = distortionIndex;
        group.phaserIndex = phaserIndex;
        group.chorusIndex = chorusIndex;
        return group;
    }

    /**
     * Overwrites every field, groupId included, so afterwards this group also equals the source.
     * The nested effects are updated in place, so references obtained earlier from getEqualizer or
     * getTempo still point at this group's objects.
     */
    public void copyFrom(EffectGroup group) {
        groupId = group.groupId;
        name = group.name;
        category = group.category;

        equalizerIndex = group.equalizerIndex;
        equalizerEnable = group.equalizerEnable;
        equalizer.copyFrom(group.equalizer);

        reverbIndex = group.reverbIndex;

        rotateEnable = group.rotateEnable;
        rotate = group.rotate;

        reverseEnable = group.reverseEnable;
        reverse = group.reverse;

        balanceEnable = group.balanceEnable;
        balance = group.balance;

        sampleRateEnable = group.sampleRateEnable;
        sampleRate = group.sampleRate;

        tempoEnable = group.tempoEnable;
        tempo.copyFrom(group.tempo);

        soundChangerEnable = group.soundChangerEnable;

        compressorIndex = group.compressorIndex;
        autoWahIndex = group.autoWahIndex;
        distortionIndex = group.distortionIndex;
        phaserIndex = group.phaserIndex;
        chorusIndex = group.chorusIndex;
    }

    public int getAutoWahIndex() {
        return autoWahIndex;
    }

    public float getBalance() {
        return balance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getChorusIndex() {
        return chorusIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EffectGroup that = (EffectGroup) o;
        // Groups with the same id are equal even when every effect setting differs; for example,
        // id 3 with the equalizer on equals id 3 with it off, which matches hashCode returning the
        // id.
        return groupId == that.groupId;
    }

    @Override
    public int hashCode() {
        return groupId;
    }

    public int getCompressorIndex() {
        return compressorIndex;
    }

    public int getDistortionIndex() {
        return distortionIndex;
    }

    public EqualizerEffect getEqualizer() {
        return equalizer;
    }

    private int equalizerIndex; //  均衡器音效所在位置

    public int getEqualizerIndex() {
        return equalizerIndex;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public int getCategory() {
        return category;
    }

    public int getPhaserIndex() {
        return phaserIndex;
    }

    public int getReverbIndex() {
        return reverbIndex;
    }

    public float getReverse() {
        return reverse;
    }

    public float getRotate() {
        return rotate;
    }

    public float getSampleRate() {
        return sampleRate;
    }

    public TempoEffect getTempo() {
        return tempo;
    }

    public boolean isBalanceEnabled() {
        return balanceEnable;
    }

    public boolean isEqualizerEnable() {
        return equalizerEnable;
    }

    /**
     * Lists the effect settings for logging; category and equalizerIndex are not included.
     */
    @Override
    public String toString() {
        return "EffectGroup{" +
                "id=" + groupId +
                ", name='" + name + '\'' +
                ", equalizerEnable=" + equalizerEnable +
                ", equalizer=" + equalizer +
                ", reverbIndex=" + reverbIndex +
                ", rotateEnable=" + rotateEnable +
                ", rotate=" + rotate +
                ", reverseEnable=" + reverseEnable +
                ", reverse=" + reverse +
                ", balanceEnable=" + balanceEnable +
                ", balance=" + balance +
                ", sampleRateEnable=" + sampleRateEnable +
                ", sampleRate=" + sampleRate +
                ", tempoEnable=" + tempoEnable +
                ", tempo=" + tempo +
                ", soundChangerEnable=" + soundChangerEnable +
                ", compressorIndex=" + compressorIndex +
                ", autoWahIndex=" + autoWahIndex +
                ", distortionIndex=" + distortionIndex +
                ", phaserIndex=" + phaserIndex +
                ", chorusIndex=" + chorusIndex +
                '}';
    }

    public boolean isReverseEnable() {
        return reverseEnable;
    }

    public boolean isRotateEnable() {
        return rotateEnable;
    }

    public boolean isSampleRateEnable() {
        return sampleRateEnable;
    }

    /**
     * Booleans are written as single bytes, 1 for true and 0 for false, which the Parcel
     * constructor turns back with != 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(groupId);
        dest.writeString(name);
        dest.writeInt(category);
        dest.writeInt(equalizerIndex);
        dest.writeByte((byte) (equalizerEnable ? 1 : 0));
        // writeParcelable also records the nested object's class name, which readParcelable uses
        // with the class loader to find its CREATOR.
        dest.writeParcelable(equalizer, flags);
        dest.writeInt(reverbIndex);
        dest.writeByte((byte) (rotateEnable ? 1 : 0));
        dest.writeFloat(rotate);
        dest.writeByte((byte) (reverseEnable ? 1 : 0));
        dest.writeFloat(reverse);
        dest.writeByte((byte) (balanceEnable ? 1 : 0));
        dest.writeFloat(balance);
        dest.writeByte((byte) (sampleRateEnable ? 1 : 0));
        dest.writeFloat(sampleRate);
        dest.writeByte((byte) (tempoEnable ? 1 : 0));
        dest.writeParcelable(tempo, flags);
        dest.writeByte((byte) (soundChangerEnable ? 1 : 0));
        dest.writeInt(compressorIndex);
        dest.writeInt(autoWahIndex);
        dest.writeInt(distortionIndex);
        dest.writeInt(phaserIndex);
        dest.writeInt(chorusIndex);
    }

    public boolean isSoundChangerEnable() {
        return soundChangerEnable;
    }

    public boolean isTempoEnable() {
        return tempoEnable;
    }

    public void setAutoWahIndex(int autoWahIndex) {
        this.autoWahIndex = autoWahIndex;
    }

    /**
     * Android uses this to rebuild groups and arrays of groups, going through the protected Parcel
     * constructor.
     */
    public static final Creator<EffectGroup> CREATOR = new Creator<EffectGroup>() {
        @Override
        public EffectGroup createFromParcel(Parcel in) {
            return new EffectGroup(in);
        }

        @Override
        public EffectGroup[] newArray(int size) {
            return new EffectGroup[size];
        }
    };
}
