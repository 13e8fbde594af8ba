/*
 * Helpers around MusicSet: id checks, a JSON round trip, count labels for list rows, and factories
 * for fixed sets with localized names. The label methods share one lazily built ResourceHelper
 * that reads plural strings and layout direction from the application's Resources. In
 * right-to-left layouts the number goes after the word, and before it otherwise.
 */
package app.common;

import app.common.CommonUtils;
import app.util.AppHolder;
import app.util.LogUtil;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.entity.MusicSet;

import java.io.File;

import org.json.JSONObject;

import model.FolderInfo;

public class MusicSetUtil {

    /**
     * True only for ids -5, -4 and -8; any other id, including every id the factories below use,
     * gives false.
     */
    public static boolean isCategorySet(MusicSet musicSet) {
        return musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8;
    }

    public static String toJson(MusicSet musicSet) {
        try {
            // Fields that are null are left out of the JSON by org.json's put, and fromJson's null
            // fallbacks turn them back into null.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", musicSet.getId());
            jsonObject.put("name", musicSet.getName());
            jsonObject.put("artist", musicSet.getArtist());
            jsonObject.put("des", musicSet.getDes());
            jsonObject.put("album_id", musicSet.getAlbumId());
            jsonObject.put("album_net_path", musicSet.getAlbumNetPath());
            jsonObject.put("music_count", musicSet.getMusicCount());
            jsonObject.put("album_count", musicSet.getAlbumCount());
            return jsonObject.toString();
        } catch (Exception e) {
            // Any failure is logged and the method returns null instead of throwing.
            LogUtil.error("MusicSetUtil", e);
        }
        return null;
    }

    public static MusicSet fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Missing keys fall back field by field: id 0, name "", album id 0 and counts 0.
            // Malformed JSON is logged and null is returned.
            MusicSet musicSet = new MusicSet(jsonObject.optInt("id"));
            musicSet.setName(jsonObject.optString("name", ""));
            musicSet.setArtist(jsonObject.optString("artist", null));
            musicSet.setDes(jsonObject.optString("des", null));
            musicSet.setAlbumId(jsonObject.optLong("album_id", 0));
            musicSet.setAlbumNetPath(jsonObject.optString("album_net_path", null));
            musicSet.setMusicCount(jsonObject.optInt("music_count", 0));
            musicSet.setAlbumCount(jsonObject.optInt("album_count", 0));
            return musicSet;
        } catch (Exception e) {
            LogUtil.error("MusicSetUtil", e);
        }
        return null;
    }

    public static boolean isTextChanged(String textA, String textB) {
        // Counts as changed when one text is empty and the other isn't, or when both are non-empty
        // and differ. For example, "" against "a" is changed, and "a" against "a" is not.
        if (CommonUtils.length(textA) == 0) return CommonUtils.length(textB) != 0;
        return !textA.equals(textB);
    }

    public static String getSetPathName(MusicSet musicSet) {
        // For id -6 the name is treated as a path and only its last segment is returned, so
        // "/storage/music/Rock" gives "Rock".
        if (musicSet.getId() == -6) {
            return new File(musicSet.getName()).getName();
        }
        return musicSet.getName();
    }

    public static String getSetTitle(MusicSet set) {
        String songCountText = getSongCountText(set.getMusicCount());
        String albumCountText;
        // Id -4 puts the album count before the song count, in the same order whatever the layout
        // direction.
        if (set.getId() == -4) {
            albumCountText = formatAlbumCount(set.getAlbumCount());
            return albumCountText + " | " + songCountText;
        }
        // Id -5 adds the artist, on the left in left-to-right layouts and on the right in
        // right-to-left ones. Without an artist, and for every other id, only the song count is
        // returned.
        if (set.getId() == -5 && set.getArtist() != null) {
            if (resourceHelper.isRtl()) {
                return songCountText + " | " + set.getArtist();
            }
            return set.getArtist() + " | " + songCountText;
        }
        return songCountText;
    }

    public static String getSongCountText(int musicCount) {
        return formatSongCount(musicCount);
    }

    public static String formatSongCount(int songCount) {
        if (resourceHelper.isRtl()) {
            return resourceHelper.getQuantityString(R.plurals.plurals_song, songCount) + " " + songCount;
        } else {
            return songCount + " " + resourceHelper.getQuantityString(R.plurals.plurals_song, songCount);
        }
    }

    public static String getFolderCountText(FolderInfo folderInfo) {
        int musicCount = folderInfo.getMusicCount();
        // Folders with songs show the song count; only when that count is 0 or below does the
        // label switch to the folder count.
        if (musicCount > 0) return formatSongCount(musicCount);
        int folderCount = folderInfo.getFolderCount();
        if (resourceHelper.isRtl()) {
            return resourceHelper.getQuantityString(R.plurals.plurals_folder_item, folderCount) + " " + folderCount;
        } else {
            return folderCount + " " + resourceHelper.getQuantityString(R.plurals.plurals_folder_item, folderCount);
        }
    }

    private static String formatAlbumCount(int albumCount) {
        if (resourceHelper.isRtl()) {
            return resourceHelper.getQuantityString(R.plurals.plurals_album, albumCount) + " " + albumCount;
        } else {
            return albumCount + " " + resourceHelper.getQuantityString(R.plurals.plurals_album, albumCount);
        }
    }

    /**
     * Shared by all label methods. Its Resources are fetched from AppHolder on first use and then
     * cached, so AppHolder needs to return the application by the time the first label is built.
     */
    private static final ResourceHelper resourceHelper = new ResourceHelper();

    private static class ResourceHelper {

        private Resources resources;

        private Resources getResources() {
            if (resources == null) {
                resources = AppHolder.getInstance().getApplication().getResources();
            }
            return resources;
        }

        public String getQuantityString(int id, int quantity) {
            return getResources().getQuantityString(id, quantity);
        }

        public boolean isRtl() {
            // Reads the configuration on every call instead of caching the direction.
            return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }
    }

    public static MusicSet musicDirectorySet(Context context) {
        // Each factory builds a new MusicSet with a fixed id and a localized name from the given
        // context; the third argument is 0 in every factory.
        return new MusicSet(-16, context.getString(R.string.music_directory), 0);
    }

    public static MusicSet hiddenFoldersSet(Context context) {
        return new MusicSet(-14, context.getString(R.string.hidden_folders), 0);
    }

    public static MusicSet songsSet(Context context) {
        return new MusicSet(-1, context.getString(R.string.songs), 0);
    }

    public static MusicSet favoriteSet(Context context) {
        return new MusicSet(1, context.getString(R.string.my_favorite2), 0);
    }

    public static MusicSet mostPlayedSet(Context context){
        return new MusicSet(-11, context.getString(R.string.most_play), 0);
    }

    public static MusicSet recentAddedSet(Context context) {
        return new MusicSet(-3, context.getString(R.string.recent_add), 0);
    }

    public static MusicSet recentPlayedSet(Context context) {
        return new MusicSet(-2, context.getString(R.string.recent_play), 0);
    }

    public static MusicSet topRatedSet(Context context) {
        return new MusicSet(-13, context.getString(R.string.top_rate), 0);
    }


}
