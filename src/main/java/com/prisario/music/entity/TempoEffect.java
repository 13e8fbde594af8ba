/*
 * Holds one tempo and pitch preset: an id, a name and two float positions. It can be sent as a
 * Parcelable, and copyFrom overwrites one preset with another, id and name included. The Parcel
 * constructor and writeToParcel must agree on the order id, name, tempo, pitch.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tempo/pitch preset. Tempo and pitch are fractions 0..1 of their seek bars. Id 1 is the
 * user-defined preset.
 */
public class TempoEffect implements Parcelable {

    private int id;
    private String name;
    /**
     * Both values start at 0.5, the middle of the 0..1 range.
     */
    private float tempo = 0.5f;
    private float pitch = 0.5f;

    public TempoEffect() {
    }

    public TempoEffect(int id, String name, float tempo, float pitch) {
        this.id = id;
        this.name = name;
        this.tempo = tempo;
        this.pitch = pitch;
    }

    /**
     * Reads in the order writeToParcel writes: id, name, tempo, pitch.
     */
    protected TempoEffect(Parcel in) {
        id = in.readInt();
        name = in.readString();
        tempo = in.readFloat();
        pitch = in.readFloat();
    }

    /**
     * The id and name are copied too, not just the two values, so the target becomes that preset.
     */
    public void copyFrom(TempoEffect effect) {
        id = effect.id;
        name = effect.name;
        tempo = effect.tempo;
        pitch = effect.pitch;
    }

    public int getId() {
        return id;
    }

    /**
     * The name differs from getId, but this setter writes the same id field.
     */
    public void setPresetId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getTempo() {
        return tempo;
    }

    public void setTempo(float tempo) {
        this.tempo = tempo;
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    @Override
    public String toString() {
        return "TempoEffect{id=" + id + ", name='" + name + "', tempo=" + tempo + ", pitch=" + pitch + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeFloat(tempo);
        dest.writeFloat(pitch);
    }

    /**
     * Parcel readers need this field to rebuild a preset through the Parcel constructor.
     */
    public static final Creator<TempoEffect> CREATOR = new Creator<TempoEffect>() {
        @Override
        public TempoEffect createFromParcel(Parcel in) {
            return new TempoEffect(in);
        }

        @Override
        public TempoEffect[] newArray(int size) {
            return new TempoEffect[size];
        }
    };
}
