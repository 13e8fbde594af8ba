package app.artwork;

import audio.effect.music.equalizer.musicplayer.R;

/**
 * The placeholder drawables shown while artwork loads or when there is none, one look per kind of
 * item: songs, albums, artists, folders and playlists. Large ones are for big cells and headers.
 */
public class ImageOptions {

    /**
     * The placeholder for the items of a set kind (set ids as in MusicSetUtil): -4 artists, -5
     * albums, -6 and the folder entries -14 and -16 folders, playlists (positive ids, favourites,
     * genres); any other id is a song list.
     */
    public static int create(int setId, boolean large) {
        switch (setId) {
            case -4:
                return large ? R.drawable.th_artist_large : R.drawable.th_artist_small;
            case -5:
                return large ? R.drawable.th_album_large : R.drawable.th_album_small;
            case -6:
            case -14:
            case -16:
                return large ? R.drawable.th_folder_large : R.drawable.th_folder_small;
            case -8:
                return large ? R.drawable.th_playlist_large : R.drawable.th_playlist_small;
            default:
                if (setId > 0) {
                    return large ? R.drawable.th_playlist_large : R.drawable.th_playlist_small;
                }
                return large ? R.drawable.th_music_large : R.drawable.th_music_small;
        }
    }

    /**
     * A folder's placeholder by FileUtil.getFolderType: 0 shared storage, 1 another volume.
     */
    public static int forFolder(int folderType) {
        return folderType == 0 ? R.drawable.th_folder_small : R.drawable.th_folder_sd_small;
    }

    /**
     * The plain backdrop behind a set's blurred header artwork.
     */
    public static int getBackgroundRes(int setId) {
        return R.drawable.th_artwork_background;
    }
}
