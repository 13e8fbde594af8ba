package app.musicutil;

import java.util.Collections;
import java.util.List;
import java.util.Random;

import app.mode.AudioMode;
import app.mode.AudioModeHelper;

/**
 * The queue's policy: the mode it starts in (the one saved last time) and how it draws a shuffled
 * play order.
 */
public class QueueStrategy {
    private final Random random = new Random();

    public <T> AudioMode<T> getInitialMode() {
        return AudioModeHelper.loadMode();
    }

    public int randomIndex(int size) {
        return random.nextInt(size);
    }

    /**
     * Refills order with every song of musics in random order. The given first song, when not
     * null, leads the order.
     */
    public <T> void shuffle(List<T> order, List<T> musics, T first) {
        order.clear();
        order.addAll(musics);
        Collections.shuffle(order, random);
        if (first != null && order.remove(first)) {
            order.add(0, first);
        }
    }
}
