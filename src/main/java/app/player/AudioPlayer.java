package app.player;

/**
 * The player settings that updatePlayerSettings hands to its filter: the replay-gain mode (0
 * none, 1 track, 2 album) and the two preamps in dB, for songs with and without a replay-gain tag.
 * Each setter returns true when the value changed; the engine then applies the gain again. The
 * engine reads no replay-gain tags, so with replay gain on every song gets the preamp for songs
 * without a tag.
 */
public class AudioPlayer {
    private int replayGainMode;
    private float preampWithTag;
    private float preampWithoutTag;

    AudioPlayer(int replayGainMode, float preampWithTag, float preampWithoutTag) {
        this.replayGainMode = replayGainMode;
        this.preampWithTag = preampWithTag;
        this.preampWithoutTag = preampWithoutTag;
    }

    /**
     * Takes the mode when it is one of 0, 1, 2 and differs from the current one.
     */
    public boolean setReplayGainMode(int mode) {
        if (mode < 0 || mode > 2 || mode == replayGainMode) {
            return false;
        }
        replayGainMode = mode;
        return true;
    }

    public boolean setPreampWithTag(float db) {
        if (db == preampWithTag) return false;
        preampWithTag = db;
        return true;
    }

    public boolean setPreampWithoutTag(float db) {
        if (db == preampWithoutTag) return false;
        preampWithoutTag = db;
        return true;
    }

    /**
     * The volume factor for the player: 1 without replay gain, else the preamp as a factor, at
     * most 1 (the player cannot amplify).
     */
    float getGain() {
        if (replayGainMode == 0) {
            return 1f;
        }
        return (float) Math.min(1.0, Math.pow(10, preampWithoutTag / 20.0));
    }
}
