/*
 * Common contract for list rows: keyword matching, whether the row is a track, and its name and
 * description texts.
 */
package music.list;

public interface MusicListItem {

    boolean matches(String keyword);

    boolean isMusic();

    String getName();

    String getDescription();
}
