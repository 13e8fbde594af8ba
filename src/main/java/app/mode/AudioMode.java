package app.mode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A play mode on two axes: type 0 shuffles, type 1 plays in list order; loop 0 repeats one song,
 * loop 1 repeats the whole list, loop 2 stops at the end of the list. Two modes are equal when
 * both axes are. The queue that uses a mode keeps the mode's song lists current: in shuffle mode
 * getMusics() is the shuffled play order, and getSingleList() holds the current song.
 */
public class AudioMode<T> {
    private final int type;
    private final int loop;
    private final List<T> musics = new ArrayList<>();
    private T current;

    private AudioMode(int type, int loop) {
        this.type = type;
        this.loop = loop;
    }

    public static <T> AudioMode<T> of(int type, int loop) {
        return new AudioMode<>(type, loop);
    }

    public int getType() {
        return type;
    }

    public int getLoop() {
        return loop;
    }

    /**
     * Repeat one: the queue stays on the current song when a song ends.
     */
    public boolean isSingle() {
        return loop == 0;
    }

    /**
     * Shuffle: the mode holds its own play order, which getMusics() returns.
     */
    public boolean isShuffle() {
        return type == 0;
    }

    /**
     * The play order the queue filled in; the queue changes this list in place.
     */
    public List<T> getMusics() {
        return musics;
    }

    public List<T> getSingleList() {
        return current == null ? Collections.<T>emptyList() : Collections.singletonList(current);
    }

    public void setCurrent(T current) {
        this.current = current;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AudioMode)) return false;
        AudioMode<?> that = (AudioMode<?>) o;
        return type == that.type && loop == that.loop;
    }

    @Override
    public int hashCode() {
        return type * 31 + loop;
    }

    @Override
    public String toString() {
        return "AudioMode{type=" + type + ", loop=" + loop + '}';
    }
}
