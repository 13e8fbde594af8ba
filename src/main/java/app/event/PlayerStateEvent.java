package app.event;

/**
 * Posted by EqualizerDataHelper when the sound effects change. The flags say what changed; FLAG_ALL
 * asks a view to refresh everything (its first fill), so every check below holds for it.
 */
public class PlayerStateEvent {

    public static final int ENABLE_CHANGED = 1;
    public static final int GROUP_CHANGED = 1 << 1;
    public static final int GROUP_LIST_CHANGED = 1 << 2;
    public static final int EQUALIZER_CHANGED = 1 << 3;
    public static final int TEMPO_CHANGED = 1 << 4;
    public static final int EFFECTS_RESET = 1 << 5;
    public static final int FLAG_ALL = 1 << 6;

    private final int flags;

    public PlayerStateEvent(int flags) {
        this.flags = flags;
    }

    public boolean isAll() {
        return hasAnyFlag(FLAG_ALL);
    }

    public boolean hasAnyFlag(int mask) {
        return (flags & mask) != 0;
    }

    /**
     * A group switch or a reset replaces every value.
     */
    public boolean isFullRefresh() {
        return hasAnyFlag(FLAG_ALL | GROUP_CHANGED | EFFECTS_RESET);
    }

    public boolean isEnableChanged() {
        return hasAnyFlag(ENABLE_CHANGED) || isFullRefresh();
    }

    public boolean isGroupChanged() {
        return hasAnyFlag(FLAG_ALL | GROUP_CHANGED);
    }

    public boolean isListChanged() {
        return hasAnyFlag(FLAG_ALL | GROUP_LIST_CHANGED);
    }

    public boolean isEffectGroupEvent() {
        return hasAnyFlag(FLAG_ALL | ENABLE_CHANGED | GROUP_CHANGED);
    }

    /**
     * The equalizer took another preset (or everything changed).
     */
    public boolean isPresetChanged() {
        return hasAnyFlag(EQUALIZER_CHANGED) || isFullRefresh();
    }

    public boolean isBandChanged() {
        return hasAnyFlag(FLAG_ALL | EQUALIZER_CHANGED);
    }

    /**
     * Tempo or pitch changed.
     */
    public boolean isTempoChanged() {
        return hasAnyFlag(FLAG_ALL | TEMPO_CHANGED);
    }

    public boolean isEffectChanged() {
        return hasAnyFlag(FLAG_ALL | EQUALIZER_CHANGED | TEMPO_CHANGED | EFFECTS_RESET);
    }

    @Override
    public String toString() {
        return "PlayerStateEvent{flags=" + flags + '}';
    }
}
