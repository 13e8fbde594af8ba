/*
 * Drives a queue of four strings through removals, additions, mode changes and shuffle. After each
 * call it checks which song is current, the list's order and the returned ChangeResult flags.
 * Within a test, each assertion depends on every call before it.
 */
package app.musicutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.mode.AudioMode;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The queue's rules for the current song when songs are added, moved and removed.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsFragmentTest {

    private PlaylistsFragment<String> queue;

    @Before
    public void setUp() {
        queue = new PlaylistsFragment<>(new QueueStrategy());
        queue.setMode(AudioMode.of(1, 1));
        // Each test starts with four songs at index 1, so "b" is current.
        queue.setList(Arrays.asList("a", "b", "c", "d"), 1);
    }

    @Test
    public void removingTheCurrentSongMakesTheNextOneCurrent() {
        PlaylistsFragment.ChangeResult result = queue.removeAt(1);
        assertTrue(result.isCurrentChanged());
        assertTrue(result.isListChanged());
        assertEquals("c", queue.getCurrent());

        // Removing another song keeps the current one.
        assertFalse(queue.removeAll(Arrays.asList("a")).isCurrentChanged());
        assertEquals("c", queue.getCurrent());
        // The list is now c, d, so the current "c" sits at index 0.
        assertEquals(0, queue.getIndex());

        // The last song's successor is the first one.
        queue.playAt(1);
        // After playAt(1) the last song, "d", is current; with only c and d left, removing it
        // leaves "c" current.
        queue.removeAt(1);
        assertEquals("c", queue.getCurrent());

        assertTrue(queue.clear().isCurrentChanged());
        assertEquals(null, queue.getCurrent());
        // On the empty queue there is no next song, so the result is not valid.
        assertFalse(queue.next(false).isValid());
    }

    @Test
    public void playNextMovesTheSongBehindTheCurrentOneAndAddingTwiceAddsOnce() {
        assertFalse(queue.appendToNext("d").isCurrentChanged());
        // "d" was already queued, so it is moved rather than copied, and "b" stays current.
        assertEquals(Arrays.asList("a", "b", "d", "c"), queue.getMusics());
        assertEquals("b", queue.getCurrent());

        assertFalse(queue.append("a").isListChanged());
        queue.appendAll(Arrays.asList("e", "a"));
        // Only "e" is new; the second "a" is dropped as a duplicate.
        assertEquals(Arrays.asList("a", "b", "d", "c", "e"), queue.getMusics());

        // insert makes the song current, adding it behind the current one if needed.
        assertTrue(queue.insert("f").isCurrentChanged());
        assertEquals(Arrays.asList("a", "b", "f", "d", "c", "e"), queue.getMusics());
        assertEquals("f", queue.getCurrent());
    }

    @Test
    public void aSongThatEndsMovesOnAsTheModeSays() {
        // Under AudioMode.of(1, 0), the song ending leaves "b" current, yet the result is valid.
        queue.setMode(AudioMode.of(1, 0));
        PlaylistsFragment.ChangeResult result = queue.next(true);
        assertTrue(result.isValid());
        assertEquals("b", queue.getCurrent());

        queue.setMode(AudioMode.of(1, 2));
        queue.playAt(3);
        // Under AudioMode.of(1, 2), the last song ending gives an invalid result and "d" stays
        // current.
        assertFalse(queue.next(true).isValid());
        assertEquals("d", queue.getCurrent());

        queue.setMode(AudioMode.of(1, 1));
        assertTrue(queue.next(true).isCurrentChanged());
        assertEquals("a", queue.getCurrent());
    }

    @Test
    public void shuffleKeepsItsOrderWhenSongsComeAndGo() {
        queue.setMode(AudioMode.of(0, 1));
        // The order list is fetched once; the later checks show it reflects changes made to the
        // queue after that.
        List<String> order = queue.getMode().getMusics();
        assertEquals("b", order.get(0));
        queue.appendToNext("e");
        assertEquals("e", order.get(1));
        // Removes "a" from a, b, e, c, d, leaving four songs in both the list and the order.
        queue.removeAt(0);
        assertEquals(4, order.size());
        queue.next(false);
        // From "b", next gives "e", the song after it in the order.
        assertEquals("e", queue.getCurrent());
    }
}
