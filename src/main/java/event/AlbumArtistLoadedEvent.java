package event;

/**
 * The artist of the album being shown is known.
 */
public class AlbumArtistLoadedEvent {

    private final String albumArtist;

    public AlbumArtistLoadedEvent(String albumArtist) {
        this.albumArtist = albumArtist;
    }

    public String getAlbumArtist() {
        return albumArtist;
    }
}
