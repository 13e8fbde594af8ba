package app.event;

import com.prisario.music.entity.MusicSet;

/**
 * A set was renamed: oldSet holds its state before, newSet after.
 */
public class MusicSetChangeEvent {

    private final MusicSet oldSet;
    private final MusicSet newSet;

    public MusicSetChangeEvent(MusicSet oldSet, MusicSet newSet) {
        this.oldSet = oldSet;
        this.newSet = newSet;
    }

    public MusicSet getOldSet() {
        return oldSet;
    }

    public MusicSet getNewSet() {
        return newSet;
    }
}
