package app.musicutil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.mode.AudioMode;

/**
 * The play queue (not a Fragment): the songs, the current one and the play mode. Every change
 * returns a ChangeResult: whether it was valid, whether another song became current, and whether
 * the list itself changed (which makes the listeners rebuild their lists). A song is in the queue
 * at most once, by equals(). Used on the main thread only.
 */
public class PlaylistsFragment<T> {
    private final QueueStrategy strategy;
    private final List<T> musics = new ArrayList<>();
    private int index = -1;
    private AudioMode<T> mode;

    public PlaylistsFragment(QueueStrategy strategy) {
        this.strategy = strategy;
        mode = strategy.getInitialMode();
    }

    public int size() {
        return musics.size();
    }

    /**
     * The queue's own list, not a copy.
     */
    public List<T> getMusics() {
        return musics;
    }

    public T getCurrent() {
        return index < 0 ? null : musics.get(index);
    }

    public int getIndex() {
        return index;
    }

    public AudioMode<T> getMode() {
        return mode;
    }

    public void setMode(AudioMode<T> newMode) {
        T current = getCurrent();
        mode = newMode;
        mode.getMusics().clear();
        setCurrent(current);
        reshuffle(current);
    }

    /**
     * auto is true when a song ended by itself: then repeat one stays on the song, and the end of
     * the list is invalid when the mode does not repeat. A move by the user always goes on, from
     * the last song to the first.
     */
    public ChangeResult next(boolean auto) {
        if (musics.isEmpty()) {
            return ChangeResult.INVALID;
        }
        T old = getCurrent();
        if (auto && mode.isSingle()) {
            return ChangeResult.of(false, false);
        }
        List<T> order = playOrder();
        int pos = indexOfSame(order, old);
        boolean newRound = false;
        T next;
        if (pos + 1 < order.size()) {
            next = order.get(pos + 1);
        } else if (auto && mode.getLoop() == 2) {
            return ChangeResult.INVALID;
        } else if (mode.isShuffle()) {
            // A new shuffle round, which does not start with the song that ended the last one.
            strategy.shuffle(order, musics, null);
            if (order.size() > 1 && order.get(0) == old) {
                order.add(order.remove(0));
            }
            next = order.get(0);
            newRound = true;
        } else {
            next = order.get(0);
        }
        setCurrent(next);
        return ChangeResult.of(next != old, newRound);
    }

    public ChangeResult previous() {
        if (musics.isEmpty()) {
            return ChangeResult.INVALID;
        }
        T old = getCurrent();
        List<T> order = playOrder();
        int pos = indexOfSame(order, old);
        T previous = order.get(pos > 0 ? pos - 1 : order.size() - 1);
        setCurrent(previous);
        return ChangeResult.of(previous != old, false);
    }

    /**
     * A valid position always reports the current song as changed, so the player is asked to
     * play it even when it was current already (the play flags decide whether it restarts).
     */
    public ChangeResult playAt(int position) {
        if (position < 0 || position >= musics.size()) {
            return ChangeResult.INVALID;
        }
        T old = getCurrent();
        T target = musics.get(position);
        setCurrent(target);
        boolean newRound = target != old && reshuffle(target);
        return ChangeResult.of(true, newRound);
    }

    /**
     * Replaces the songs. A position outside the list starts at the first song.
     */
    public ChangeResult setList(List<T> list, int position) {
        T old = getCurrent();
        List<T> copy = new ArrayList<>(list);
        musics.clear();
        musics.addAll(copy);
        if (musics.isEmpty()) {
            mode.getMusics().clear();
            setCurrent(null);
            return ChangeResult.of(old != null, true);
        }
        if (position < 0 || position >= musics.size()) {
            position = 0;
        }
        T target = musics.get(position);
        setCurrent(target);
        reshuffle(target);
        return ChangeResult.of(target != old, true);
    }

    public ChangeResult setListFrom(List<T> list, T music) {
        return setList(list, list.indexOf(music));
    }

    /**
     * Replaces the songs, takes the given mode and starts at a random song.
     */
    public ChangeResult shuffle(List<T> list, AudioMode<T> newMode) {
        mode = newMode;
        mode.getMusics().clear();
        return setList(list, list.isEmpty() ? 0 : strategy.randomIndex(list.size()));
    }

    /**
     * Makes the song current: the one in the queue if it is there, else it is put after the
     * current song first.
     */
    public ChangeResult insert(T music) {
        T old = getCurrent();
        boolean added = false;
        if (!musics.contains(music)) {
            appendToNext(music);
            added = true;
        }
        T target = musics.get(musics.indexOf(music));
        setCurrent(target);
        return ChangeResult.of(target != old, added);
    }

    /**
     * Adds the song at the end unless it is in the queue already. It becomes current only in an
     * empty queue.
     */
    public ChangeResult append(T music) {
        return appendAll(Collections.singletonList(music));
    }

    public ChangeResult appendAll(List<T> list) {
        T old = getCurrent();
        T first = null;
        for (T music : list) {
            if (!musics.contains(music)) {
                musics.add(music);
                if (mode.isShuffle()) {
                    mode.getMusics().add(music);
                }
                if (first == null) first = music;
            }
        }
        if (first == null) {
            return ChangeResult.of(false, false);
        }
        if (old == null) {
            setCurrent(first);
        }
        return ChangeResult.of(getCurrent() != old, true);
    }

    /**
     * Puts the song right after the current one, moving it there if it is in the queue already.
     */
    public ChangeResult appendToNext(T music) {
        T old = getCurrent();
        if (old == null) {
            return append(music);
        }
        if (old.equals(music)) {
            return ChangeResult.of(false, false);
        }
        musics.remove(music);
        musics.add(indexOfSame(musics, old) + 1, music);
        if (mode.isShuffle()) {
            List<T> order = mode.getMusics();
            order.remove(music);
            order.add(indexOfSame(order, old) + 1, music);
        }
        setCurrent(old);
        return ChangeResult.of(false, true);
    }

    /**
     * Puts the songs, in their order, right after the current one.
     */
    public ChangeResult appendAllToNext(List<T> list) {
        if (getCurrent() == null) {
            return appendAll(list);
        }
        boolean changed = false;
        for (int i = list.size() - 1; i >= 0; i--) {
            changed |= appendToNext(list.get(i)).isListChanged();
        }
        return ChangeResult.of(false, changed);
    }

    /**
     * Keeps only the songs that are in the given list.
     */
    public ChangeResult filter(List<T> list) {
        return removeWhere((music, i) -> !list.contains(music));
    }

    public ChangeResult clear() {
        T old = getCurrent();
        boolean hadSongs = !musics.isEmpty();
        musics.clear();
        mode.getMusics().clear();
        setCurrent(null);
        return ChangeResult.of(old != null, hadSongs);
    }

    public ChangeResult removeAt(int position) {
        if (position < 0 || position >= musics.size()) {
            return ChangeResult.INVALID;
        }
        return removeWhere((music, i) -> i == position);
    }

    public ChangeResult removeAll(List<T> list) {
        return removeWhere((music, i) -> list.contains(music));
    }

    public ChangeResult removeIf(MusicMatcher<T> matcher) {
        return removeWhere(matcher);
    }

    /**
     * When the current song goes, the next remaining song in play order becomes current.
     */
    private ChangeResult removeWhere(MusicMatcher<T> matcher) {
        T old = getCurrent();
        List<T> removed = new ArrayList<>();
        for (int i = 0; i < musics.size(); i++) {
            if (matcher.match(musics.get(i), i)) removed.add(musics.get(i));
        }
        if (removed.isEmpty()) {
            return ChangeResult.of(false, false);
        }
        T next = old;
        if (old != null && indexOfSame(removed, old) >= 0) {
            next = null;
            List<T> order = playOrder();
            int pos = indexOfSame(order, old);
            for (int k = 1; k < order.size(); k++) {
                T candidate = order.get((pos + k) % order.size());
                if (indexOfSame(removed, candidate) < 0) {
                    next = candidate;
                    break;
                }
            }
        }
        musics.removeAll(removed);
        mode.getMusics().removeAll(removed);
        setCurrent(next);
        return ChangeResult.of(next != old, true);
    }

    public ChangeResult swap(int first, int second) {
        if (first < 0 || second < 0 || first >= musics.size() || second >= musics.size()) {
            return ChangeResult.INVALID;
        }
        T current = getCurrent();
        Collections.swap(musics, first, second);
        setCurrent(current);
        return ChangeResult.of(false, true);
    }

    /**
     * Runs the updater on every queue entry equal to the song. The current song counts as changed
     * when it was one of them.
     */
    public ChangeResult update(T music, MusicUpdater<T> updater) {
        return updateAll(Collections.singletonList(music), updater);
    }

    public ChangeResult updateAll(List<T> list, MusicUpdater<T> updater) {
        T current = getCurrent();
        boolean currentUpdated = false;
        for (T src : list) {
            for (T entry : musics) {
                if (entry.equals(src)) {
                    updater.update(entry, src);
                    currentUpdated |= entry == current;
                }
            }
        }
        return ChangeResult.of(currentUpdated, false);
    }

    /**
     * The matcher updates the entries it wants and returns true for each one it changed.
     */
    public ChangeResult updateWhere(MusicMatcher<T> matcher) {
        T current = getCurrent();
        boolean currentUpdated = false;
        for (int i = 0; i < musics.size(); i++) {
            if (matcher.match(musics.get(i), i)) {
                currentUpdated |= musics.get(i) == current;
            }
        }
        return ChangeResult.of(currentUpdated, false);
    }

    private List<T> playOrder() {
        return mode.isShuffle() ? mode.getMusics() : musics;
    }

    private void setCurrent(T music) {
        index = music == null ? -1 : indexOfSame(musics, music);
        mode.setCurrent(music);
    }

    /**
     * In shuffle mode, draws a new play order led by the given song. True when it did.
     */
    private boolean reshuffle(T first) {
        if (!mode.isShuffle()) {
            return false;
        }
        strategy.shuffle(mode.getMusics(), musics, first);
        return true;
    }

    private static <T> int indexOfSame(List<T> list, T item) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == item) return i;
        }
        return -1;
    }

    /**
     * What a queue change did. Results that are not valid changed nothing.
     */
    public static class ChangeResult {
        static final ChangeResult INVALID = new ChangeResult(false, false, false);

        private final boolean valid;
        private final boolean currentChanged;
        private final boolean listChanged;

        private ChangeResult(boolean valid, boolean currentChanged, boolean listChanged) {
            this.valid = valid;
            this.currentChanged = currentChanged;
            this.listChanged = listChanged;
        }

        public static ChangeResult of(boolean currentChanged, boolean listChanged) {
            return new ChangeResult(true, currentChanged, listChanged);
        }

        public boolean isValid() {
            return valid;
        }

        public boolean isCurrentChanged() {
            return currentChanged;
        }

        /**
         * True when the list or its play order changed.
         */
        public boolean isListChanged() {
            return listChanged;
        }

        @Override
        public String toString() {
            return "ChangeResult{valid=" + valid + ", currentChanged=" + currentChanged + ", listChanged=" + listChanged + '}';
        }
    }

    public interface MusicUpdater<T> {
        void update(T target, T src);
    }

    public interface MusicMatcher<T> {
        boolean match(T music, int index);
    }
}
