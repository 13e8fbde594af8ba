package event;

/**
 * Playlists were added, removed or edited.
 */
public class PlaylistChangeEvent {
}
