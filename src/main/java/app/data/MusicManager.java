/*
 * Keeps the music library in one SQLite database, music.db, which is created on first open with
 * its tables, the favourites row and the default equalizer and tempo presets. Each public method
 * gets the writable database through db() and queries it directly. Changes to many rows run in one
 * transaction, so they commit or roll back together. Song rows are read by readMusic in the column
 * order of MUSIC_COLUMNS, and the set id chooses the query: positive ids and -9 read
 * playlist_music in stored order, while other negative ids filter the music table and are then
 * sorted in memory by the user's preferences. Category sets such as artists and albums are built
 * by grouping song rows in groupSets, and artwork for computed sets is looked up in set_artwork by
 * set id and a key.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Parcel;
import android.text.TextUtils;

import app.common.MusicPreferences;
import app.equalizer.core.EffectDefaults;
import app.equalizer.core.EqualizerCore;
import app.util.AppHolder;

import audio.effect.music.equalizer.musicplayer.R;

import com.prisario.music.entity.EffectGroup;
import com.prisario.music.entity.EqualizerEffect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.entity.TempoEffect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The library database. Songs come from the scan (MusicLoader); playlists, favourites (set 1), the
 * play queue (set -9), play counts, hidden folders, artwork and lyric settings, equalizer and tempo
 * presets and effect groups are kept here. Albums, artists, genres and folders are computed from
 * the songs. A song is shown when hide_state and delete_state are 1 and its folder is not hidden.
 * All calls block on the database: callers run them off the main thread.
 */
public class MusicManager {

    /**
     * Clause text pasted after WHERE in the listing queries; 0 marks a hidden song in hide_state
     * and a deleted one in delete_state, as the -18 and -15 queries read them.
     */
    private static final String VISIBLE = "hide_state=1 AND delete_state=1 AND folder NOT IN (SELECT path FROM hidden_folder)";
    /**
     * Last item of MUSIC_COLUMNS: EXISTS yields 1 when the song has a row in set 1 and 0
     * otherwise, read at index 25 by readMusic.
     */
    private static final String FAVORITE = "EXISTS (SELECT 1 FROM playlist_music WHERE set_id=1 AND music_id=music._id) AS favorite";

    /**
     * Replaced by getInstance when the application object changes; guarded by the class lock of
     * that static synchronized method.
     */
    private static MusicManager instance;

    private final Context context;
    /**
     * Opens music.db at schema version 1 on the first db() call; onCreate runs only when the file
     * has no schema yet.
     */
    private final SQLiteOpenHelper helper;

    private MusicManager(Context context) {
        this.context = context;
        helper = new SQLiteOpenHelper(context, "music.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // path is UNIQUE, so inserting a stored path fails; the defaults make a new row
                // shown, not deleted, never played and unrated, with -1 for unknown bitrate and
                // sample rate.
                db.execSQL("CREATE TABLE music (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_id INTEGER,"
                        + " path TEXT NOT NULL UNIQUE, folder TEXT, display_name TEXT, title TEXT, artist TEXT,"
                        + " album TEXT, album_artist TEXT, album_id INTEGER, genre TEXT, year INTEGER, track INTEGER,"
                        + " duration INTEGER, size INTEGER, date INTEGER, bitrate INTEGER DEFAULT -1,"
                        + " sample_rate INTEGER DEFAULT -1, lyric_offset INTEGER DEFAULT 0, lyric_path TEXT,"
                        + " artwork_path TEXT, hide_state INTEGER DEFAULT 1, hide_time INTEGER DEFAULT 0,"
                        + " delete_state INTEGER DEFAULT 1, delete_time INTEGER DEFAULT 0,"
                        + " play_count INTEGER DEFAULT 0, play_time INTEGER DEFAULT 0,"
                        + " rating INTEGER DEFAULT 0, rate_time INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE playlist (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, sort INTEGER DEFAULT 0, artwork_path TEXT)");
                // The primary key lets a song appear at most once per set; sort holds its
                // position, counted from 0.
                db.execSQL("CREATE TABLE playlist_music (set_id INTEGER, music_id INTEGER, sort INTEGER, PRIMARY KEY (set_id, music_id))");
                db.execSQL("CREATE TABLE hidden_folder (path TEXT PRIMARY KEY, hide_time INTEGER)");
                // Artwork of computed sets, keyed by set id plus the name or album id that
                // artworkKey builds.
                db.execSQL("CREATE TABLE set_artwork (set_id INTEGER, name TEXT, path TEXT, PRIMARY KEY (set_id, name))");
                db.execSQL("CREATE TABLE equalizer (_id INTEGER PRIMARY KEY, name TEXT, gains TEXT)");
                db.execSQL("CREATE TABLE tempo (_id INTEGER PRIMARY KEY, name TEXT, tempo REAL, pitch REAL)");
                // data holds an EffectGroup written to a Parcel by marshall.
                db.execSQL("CREATE TABLE effect_group (_id INTEGER PRIMARY KEY, name TEXT, data BLOB)");
                // Set 1 is the favourites, so playlists made by the user get ids from 2.
                ContentValues favorite = new ContentValues();
                favorite.put("_id", 1);
                db.insert("playlist", null, favorite);
                // Preset 1 of the equalizer and of the tempo is the user-defined one.
                String userDefined = MusicManager.this.context.getString(R.string.equalizer_effect_user_defined);
                ContentValues equalizer = new ContentValues();
                equalizer.put("_id", 1);
                equalizer.put("name", userDefined);
                // Ten gains of 0.0, joined as "0.0,0.0,..." by joinGains.
                equalizer.put("gains", joinGains(new float[10]));
                db.insert("equalizer", null, equalizer);
                ContentValues tempo = new ContentValues();
                tempo.put("_id", 1);
                tempo.put("name", userDefined);
                // Tempo and pitch of the user-defined preset, read back as floats by readTempo.
                tempo.put("tempo", 0.5f);
                tempo.put("pitch", 0.5f);
                db.insert("tempo", null, tempo);
                // The built-in presets 2 to 13 follow; presets the user saves get ids from 14.
                for (EqualizerEffect effect : EqualizerCore.getPresets(MusicManager.this.context)) {
                    ContentValues values = new ContentValues();
                    values.put("_id", effect.getPresetId());
                    values.put("name", effect.getPresetName());
                    values.put("gains", joinGains(effect.getBandGains()));
                    db.insert("equalizer", null, values);
                }
                for (TempoEffect effect : EffectDefaults.getTempos(MusicManager.this.context)) {
                    ContentValues values = new ContentValues();
                    values.put("_id", effect.getId());
                    values.put("name", effect.getName());
                    values.put("tempo", effect.getTempo());
                    values.put("pitch", effect.getPitch());
                    db.insert("tempo", null, values);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * One instance per running application (AppHolder's).
     */
    public static synchronized MusicManager getInstance() {
        Context context = AppHolder.getInstance().getApplication();
        // A new instance, and so a new helper, is made when none exists or AppHolder now returns a
        // different application object.
        if (instance == null || instance.context != context) {
            instance = new MusicManager(context);
        }
        return instance;
    }

    private SQLiteDatabase db() {
        // SQLiteOpenHelper keeps the opened database, so repeated calls return the same
        // connection; a transaction begun by one method is joined by the helpers it calls.
        return helper.getWritableDatabase();
    }

    // ---------------------------------------------------------------- songs

    private static final String MUSIC_COLUMNS = "_id, media_id, path, folder, display_name, title, artist, album,"
            + " album_artist, album_id, genre, year, track, duration, size, date, bitrate, sample_rate, lyric_offset,"
            + " lyric_path, artwork_path, hide_state, hide_time, delete_state, delete_time, " + FAVORITE;

    /**
     * Reads one row by position; the indexes must stay in step with the order of MUSIC_COLUMNS,
     * index 25 being the favourite flag.
     */
    private static Music readMusic(Cursor c) {
        Music music = new Music(c.getInt(0));
        music.setMediaId(c.getLong(1));
        music.setPath(c.getString(2));
        music.setFolder(c.getString(3));
        music.setDisplayName(c.getString(4));
        // Title, artist and album are never null after this, which the comparators of sortMusics
        // rely on when they call compareToIgnoreCase.
        music.setTitle(nonNull(c.getString(5)));
        music.setArtist(nonNull(c.getString(6)));
        music.setAlbum(nonNull(c.getString(7)));
        music.setAlbumArtist(c.getString(8));
        music.setAlbumId(c.getLong(9));
        music.setGenre(c.getString(10));
        music.setYear(c.getInt(11));
        music.setTrack(c.getInt(12));
        music.setDuration(c.getInt(13));
        music.setSize(c.getLong(14));
        music.setDateModified(c.getLong(15));
        music.setBitrate(c.getInt(16));
        music.setSampleRate(c.getInt(17));
        music.setLyricOffset(c.getInt(18));
        music.setLyricPath(c.getString(19));
        music.setArtworkPath(c.getString(20));
        music.setHideState(c.getInt(21));
        music.setHideTime(c.getLong(22));
        music.setDeleteState(c.getInt(23));
        music.setDeleteTime(c.getLong(24));
        music.setFavorite(c.getInt(25) != 0);
        return music;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * The cursor is closed by try-with-resources even when readMusic throws; an empty result gives
     * an empty list.
     */
    private ArrayList<Music> queryMusics(String sql, String... args) {
        ArrayList<Music> list = new ArrayList<>();
        try (Cursor c = db().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                list.add(readMusic(c));
            }
        }
        return list;
    }

    /**
     * Columns the tag editor changes; updateLibrary never writes them for a known song, so edits
     * survive a rescan.
     */
    private static ContentValues tagValues(Music music) {
        ContentValues values = new ContentValues();
        values.put("title", music.getTitle());
        values.put("artist", music.getArtist());
        values.put("album", music.getAlbum());
        values.put("album_artist", music.getAlbumArtist());
        values.put("genre", music.getGenre());
        values.put("year", music.getYear());
        values.put("track", music.getTrack());
        values.put("artwork_path", music.getArtworkPath());
        return values;
    }

    /**
     * State written by updateMusic on every call, whether or not tags changed.
     */
    private static ContentValues stateValues(Music music) {
        ContentValues values = new ContentValues();
        values.put("folder", music.getFolder());
        values.put("hide_state", music.getHideState());
        values.put("hide_time", music.getHideTime());
        values.put("delete_state", music.getDeleteState());
        values.put("delete_time", music.getDeleteTime());
        values.put("lyric_offset", music.getLyricOffset());
        values.put("lyric_path", music.getLyricPath());
        return values;
    }

    /**
     * Columns that come from the file itself; for a song it already knows, updateLibrary writes
     * only these.
     */
    private static ContentValues fileValues(Music music) {
        ContentValues values = new ContentValues();
        values.put("media_id", music.getMediaId());
        values.put("path", music.getPath());
        // A song without a folder gets the parent of its path.
        values.put("folder", music.getFolder() != null ? music.getFolder() : parentOf(music.getPath()));
        values.put("display_name", music.getDisplayName());
        values.put("album_id", music.getAlbumId());
        values.put("duration", music.getDuration());
        values.put("size", music.getSize());
        values.put("date", music.getDate());
        values.put("bitrate", music.getBitrate());
        values.put("sample_rate", music.getSampleRate());
        return values;
    }

    /**
     * Example: "/sdcard/Music/a.mp3" gives "/sdcard/Music". With no slash, or a slash only at
     * index 0, the path itself comes back, and null stays null.
     */
    private static String parentOf(String path) {
        int index = path == null ? -1 : path.lastIndexOf('/');
        return index > 0 ? path.substring(0, index) : path;
    }

    /**
     * Adds a song that is not in the library yet. Returns its new id (also set on the song), or
     * -1 when it could not be stored (e.g. its path is there already). A song without a title is
     * listed under its display name, as the media store lists an untagged file.
     */
    public long insert(Music music) {
        // This also changes the caller's object, so its title matches the stored one.
        if (TextUtils.isEmpty(music.getTitle())) music.setTitle(music.getDisplayName());
        ContentValues values = fileValues(music);
        values.putAll(tagValues(music));
        values.put("hide_state", music.getHideState());
        values.put("delete_state", music.getDeleteState());
        // SQLiteDatabase.insert returns -1 on failure, such as a path clash; only a real row id is
        // copied to the song, cast to int.
        long id = db().insert("music", null, values);
        if (id != -1) music.setId((int) id);
        return id;
    }

    /**
     * Writes the song's states (hidden, deleted, folder, lyric settings), and its tags and artwork
     * as well when tagsChanged.
     */
    public void updateMusic(Music music, boolean tagsChanged) {
        ContentValues values = stateValues(music);
        if (tagsChanged) values.putAll(tagValues(music));
        // Matches by id; an id not in the table changes nothing.
        db().update("music", values, "_id=?", args(music.getId()));
    }

    public void updateMusics(List<Music> musics) {
        SQLiteDatabase db = db();
        // updateMusic calls db(), which returns this same database, so every row is written inside
        // this transaction and all commit together at endTransaction.
        db.beginTransaction();
        try {
            for (Music music : musics) {
                updateMusic(music, false);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public int getMusicIdByPath(String path) {
        try (Cursor c = db().rawQuery("SELECT _id FROM music WHERE path=?", new String[]{path})) {
            // -1 when no song has exactly this path.
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    public void updateLyricOffset(int musicId, int offset) {
        ContentValues values = new ContentValues();
        values.put("lyric_offset", offset);
        db().update("music", values, "_id=?", args(musicId));
    }

    public void updateLyricPath(int musicId, String lyricPath) {
        ContentValues values = new ContentValues();
        values.put("lyric_path", lyricPath);
        db().update("music", values, "_id=?", args(musicId));
    }

    /**
     * The stars (0 to 5) given to a song; rated songs make the "top rated" set (-13), the latest
     * rated first.
     */
    public int getRating(int musicId) {
        try (Cursor c = db().rawQuery("SELECT rating FROM music WHERE _id=?", args(musicId))) {
            // 0 for an unknown song id, the same as unrated.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    public void setRating(int musicId, int rating) {
        ContentValues values = new ContentValues();
        values.put("rating", rating);
        // rate_time orders set -13, newest first, and is rewritten on every call.
        values.put("rate_time", System.currentTimeMillis());
        db().update("music", values, "_id=?", args(musicId));
    }

    /**
     * One more play of the song: counts for "most played" (-11) and "recently played" (-2).
     */
    public void recordPlay(int musicId) {
        // Incremented in SQL, so the stored count is read rather than one held by the caller.
        db().execSQL("UPDATE music SET play_count=play_count+1, play_time=? WHERE _id=?",
                new Object[]{System.currentTimeMillis(), musicId});
    }

    /**
     * Takes the songs a scan found. A song whose path is known keeps its id (so its playlists,
     * favourite, play count, states and lyric settings stay) and gets the new file data; a new
     * path is added; a known song the scan did not find leaves the library with its playlist
     * entries.
     */
    public void updateLibrary(List<Music> scanned) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Path to id of every stored song; each matched path is removed, so what is left
            // afterwards is the songs the scan missed.
            Map<String, Integer> known = new HashMap<>();
            try (Cursor c = db.rawQuery("SELECT path, _id FROM music", null)) {
                while (c.moveToNext()) known.put(c.getString(0), c.getInt(1));
            }
            for (Music music : scanned) {
                // A path repeated in the scan is gone from the map by its second occurrence, so it
                // goes to insert, where the UNIQUE path makes that insert return -1.
                Integer id = known.remove(music.getPath());
                if (id != null) {
                    // Tags edited in the app and the chosen artwork are kept.
                    db.update("music", fileValues(music), "_id=?", args(id));
                } else {
                    // insert uses db(), the same database, so new rows join this transaction; it
                    // also sets the title and id on the scanned object.
                    insert(music);
                }
            }
            for (int id : known.values()) {
                db.delete("music", "_id=?", args(id));
                // The song's rows in every set of playlist_music go too, favourites and queue
                // included, so no entry points at a removed id.
                db.delete("playlist_music", "music_id=?", args(id));
            }
            // An exception before this rolls back the whole rescan.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---------------------------------------------------------------- songs of a set

    /**
     * The songs of a set as lists show them: playlists, favourites and the play queue in their
     * stored order, other sets sorted as the user chose for that set id.
     */
    public ArrayList<Music> getMusicList(MusicSet set) {
        int id = set.getId();
        // These sets keep their pm.sort order and skip the user sort; the join does not apply
        // VISIBLE, so hidden songs still appear in them.
        if (id > 0 || id == -9) {
            return queryMusics("SELECT " + MUSIC_COLUMNS + " FROM music JOIN playlist_music pm ON pm.music_id=music._id"
                    + " WHERE pm.set_id=? ORDER BY pm.sort", String.valueOf(id));
        }
        return queryMusicBySet(set);
    }

    public ArrayList<Music> getMusicList(int setId) {
        // Only the id is set on the new MusicSet.
        return getMusicList(new MusicSet(setId));
    }

    /**
     * The songs of a set sorted as the user chose for that set id (playlists too).
     */
    public ArrayList<Music> queryMusicBySet(MusicSet set) {
        int id = set.getId();
        String name = set.getName();
        String select = "SELECT " + MUSIC_COLUMNS + " FROM music WHERE ";
        ArrayList<Music> list;
        switch (id) {
            case -1:
            case -3:
                // -1 and -3 both list every shown song, which is then sorted below.
                list = queryMusics(select + VISIBLE);
                break;
            case -2:
                // The limit is bound as a string, so CAST turns it back into an integer for LIMIT;
                // -2 and -11 keep their SQL order and skip the user sort.
                return queryMusics(select + VISIBLE + " AND play_time>0 ORDER BY play_time DESC LIMIT CAST(? AS INTEGER)",
                        String.valueOf(PlaylistLimitSettings.getLimit()));
            case -11:
                return queryMusics(select + VISIBLE + " AND play_count>0 ORDER BY play_count DESC LIMIT CAST(? AS INTEGER)",
                        String.valueOf(PlaylistLimitSettings.getLimit()));
            case -13:
                // Unrated songs have rating 0 and stay out; returned in SQL order, unsorted.
                return queryMusics(select + VISIBLE + " AND rating>0 ORDER BY rate_time DESC");
            case -4:
                // Matches the tag exactly as stored; a null name is sent as an empty string.
                list = queryMusics(select + VISIBLE + " AND artist=?", nonNull(name));
                break;
            case -5:
                list = queryMusics(select + VISIBLE + " AND album=?", nonNull(name));
                break;
            case -6:
                list = queryMusics(select + VISIBLE + " AND folder=?", nonNull(name));
                break;
            case -8:
                list = queryMusics(select + VISIBLE + " AND genre=?", nonNull(name));
                break;
            case -14:
                // Without a name: every not-deleted song in any hidden folder; with a name: that
                // one folder. Neither filters on hide_state, so songs hidden by themselves are
                // included.
                list = name == null
                        ? queryMusics(select + "delete_state=1 AND folder IN (SELECT path FROM hidden_folder)")
                        : queryMusics(select + "delete_state=1 AND folder=?", name);
                break;
            case -15:
                // Songs marked deleted, hidden or not.
                list = queryMusics(select + "delete_state=0");
                break;
            case -16:
                // Every not-deleted song, including hidden ones and those in hidden folders.
                list = queryMusics(select + "delete_state=1");
                break;
            case -18:
                // Songs hidden one by one; a shown song inside a hidden folder is not listed here.
                list = queryMusics(select + "hide_state=0 AND delete_state=1");
                break;
            default:
                // Playlists reached through this method come back unordered from SQL and take the
                // user's sort for their id; any other id gives an empty list.
                if (id > 0 || id == -9) {
                    list = queryMusics(select + "_id IN (SELECT music_id FROM playlist_music WHERE set_id=?)", String.valueOf(id));
                } else {
                    list = new ArrayList<>();
                }
        }
        // Sort style and direction are stored per set id.
        sortMusics(list, MusicPreferences.getInstance().getSortStyle(id), MusicPreferences.getInstance().isSortReverse(id));
        return list;
    }

    /**
     * Collections.sort is stable, so songs that compare equal keep the order the query gave; an
     * unknown style leaves that order as it is.
     */
    private static void sortMusics(List<Music> list, String style, boolean reverse) {
        Comparator<Music> comparator;
        switch (style) {
            case "artist":
                comparator = (a, b) -> a.getArtist().compareToIgnoreCase(b.getArtist());
                break;
            case "album":
                comparator = (a, b) -> a.getAlbum().compareToIgnoreCase(b.getAlbum());
                break;
            case "year":
                comparator = (a, b) -> Integer.compare(a.getYear(), b.getYear());
                break;
            case "track":
                comparator = (a, b) -> Integer.compare(a.getTrack(), b.getTrack());
                break;
            case "date":
                comparator = (a, b) -> Long.compare(a.getDate(), b.getDate());
                break;
            case "size":
                comparator = (a, b) -> Long.compare(a.getSize(), b.getSize());
                break;
            case "folder_path":
                // Paths are null-guarded here because readMusic leaves them as stored.
                comparator = (a, b) -> nonNull(a.getPath()).compareToIgnoreCase(nonNull(b.getPath()));
                break;
            case "sort":
                // The random order.
                Collections.shuffle(list);
                return;
            case "title":
                comparator = (a, b) -> a.getTitle().compareToIgnoreCase(b.getTitle());
                break;
            default:
                return;
        }
        Collections.sort(list, reverse ? comparator.reversed() : comparator);
    }

    /**
     * Number of songs in a set, by id.
     */
    public int getMusicCount(int setId) {
        return countMusic(new MusicSet(setId));
    }

    private int countMusic(MusicSet set) {
        int id = set.getId();
        if (id > 0 || id == -9) {
            // Counted in SQL over every entry, hidden or deleted songs included, in step with the
            // join of getMusicList.
            return count("SELECT COUNT(*) FROM playlist_music WHERE set_id=?", String.valueOf(id));
        }
        // Other sets load their whole song list and count it, so -2 and -11 never count past the
        // playlist limit.
        return queryMusicBySet(set).size();
    }

    private int count(String sql, String... selectionArgs) {
        try (Cursor c = db().rawQuery(sql, selectionArgs)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /**
     * Fills in the set's song count (and, for an artist, the album count) and its artwork.
     */
    public void loadSetInfo(MusicSet set) {
        set.setMusicCount(countMusic(set));
        if (set.getId() == -4) {
            // Only artist sets get this: the number of distinct album names among their shown
            // songs.
            set.setAlbumCount(count("SELECT COUNT(DISTINCT album) FROM music WHERE " + VISIBLE + " AND artist=?", nonNull(set.getName())));
        }
        String artwork = getSetArtwork(set);
        // Artwork already on the set is kept when none is stored for it.
        if (artwork != null) set.setArtworkPath(artwork);
    }

    // ---------------------------------------------------------------- sets by category

    /**
     * Artists (-4), albums (-5), folders (-6), genres (-8) of the shown songs, or the hidden
     * folders (-14), sorted as the user chose. The list may be changed by the caller.
     */
    public ArrayList<MusicSet> getMusicSets(int setId) {
        MusicPreferences preferences = MusicPreferences.getInstance();
        switch (setId) {
            case -4:
                // Each category passes its own pair of sort preferences to groupSets.
                return groupSets(-4, "artist", VISIBLE, null, preferences.getArtistSortStyle(), preferences.isArtistSortReverse());
            case -5:
                return groupSets(-5, "album", VISIBLE, null, preferences.getAlbumSortStyle(), preferences.isAlbumSortReverse());
            case -6:
                return groupSets(-6, "folder", VISIBLE, null, preferences.getFolderSortStyle(), preferences.isFolderSortReverse());
            case -8:
                // Songs whose genre is null or empty form no genre set.
                return groupSets(-8, "genre", VISIBLE + " AND genre IS NOT NULL AND genre<>''", null,
                        preferences.getString("genre_sort", "genres"), preferences.getBoolean("genre_sort_reverse", false));
            case -14:
                ArrayList<MusicSet> sets = new ArrayList<>();
                // Hidden folders come sorted by path; name and path are both the path, and each
                // count is filled in below with one query per folder.
                try (Cursor c = db().rawQuery("SELECT path FROM hidden_folder ORDER BY path", null)) {
                    while (c.moveToNext()) {
                        MusicSet set = new MusicSet(-14, c.getString(0), 0);
                        set.setPath(c.getString(0));
                        sets.add(set);
                    }
                }
                for (MusicSet set : sets) {
                    // Counts the folder's not-deleted songs, including songs hidden by themselves,
                    // as queryMusicBySet -14 lists them for a name.
                    set.setMusicCount(count("SELECT COUNT(*) FROM music WHERE delete_state=1 AND folder=?", set.getName()));
                }
                return sets;
            default:
                return new ArrayList<>();
        }
    }

    /**
     * The albums of one artist.
     */
    public ArrayList<MusicSet> getAlbumsByArtist(String artist) {
        // Sorted by album name ascending; "album" is not a named style, so groupSets compares
        // names.
        return groupSets(-5, "album", VISIBLE + " AND artist=?", nonNull(artist), "album", false);
    }

    /**
     * One set per distinct value of the column among the songs the selection keeps, sorted by the
     * style: the set's own name ("name", or the column's name), "year", "artist", "date" (its
     * newest song), "music_count"/"amount" or "album_count".
     */
    private ArrayList<MusicSet> groupSets(int setId, String column, String selection, String arg, String style, boolean reverse) {
        // Keyed by column value in first-seen order; albums and dates gather per key the distinct
        // album names and the newest song date.
        LinkedHashMap<String, MusicSet> map = new LinkedHashMap<>();
        Map<String, Set<String>> albums = new HashMap<>();
        Map<String, Long> dates = new HashMap<>();
        // Extra columns by index: 1 artist, 2 album, 3 album_id, 4 year, 5 genre, 6 date.
        String sql = "SELECT " + column + ", artist, album, album_id, year, genre, date FROM music WHERE " + selection;
        // A selection without a placeholder gets a null argument array; getAlbumsByArtist passes
        // one value for its artist=?.
        try (Cursor c = db().rawQuery(sql, arg == null ? null : new String[]{arg})) {
            while (c.moveToNext()) {
                // Null values are grouped under the empty name.
                String name = nonNull(c.getString(0));
                MusicSet set = map.get(name);
                if (set == null) {
                    set = new MusicSet(setId, name, 0);
                    if (setId == -6) set.setPath(name);
                    // An album set takes artist, album id, year and genre from the first row seen
                    // for it; later rows with other values do not change them.
                    if (setId == -5) {
                        set.setArtist(c.getString(1));
                        set.setAlbumId(c.getLong(3));
                        set.setYear(c.getInt(4));
                        set.setGenre(c.getString(5));
                    }
                    map.put(name, set);
                    albums.put(name, new HashSet<>());
                    dates.put(name, 0L);
                }
                // Example: an artist with three songs on albums A, A and B, dated 5, 9 and 7, ends
                // with 3 songs, album names {A, B} and date 9.
                set.setMusicCount(set.getMusicCount() + 1);
                albums.get(name).add(nonNull(c.getString(2)));
                dates.put(name, Math.max(dates.get(name), c.getLong(6)));
            }
        }
        ArrayList<MusicSet> sets = new ArrayList<>(map.values());
        for (MusicSet set : sets) {
            // Album count is set only for artists: the number of distinct names, 2 in the example
            // above.
            if (setId == -4) set.setAlbumCount(albums.get(set.getName()).size());
            // One set_artwork lookup per set: album sets by album id, others by name.
            String artwork = getSetArtwork(set);
            if (artwork != null) set.setArtworkPath(artwork);
        }
        Comparator<MusicSet> comparator;
        switch (style) {
            case "music_count":
            case "amount":
                comparator = (a, b) -> Integer.compare(a.getMusicCount(), b.getMusicCount());
                break;
            case "album_count":
                comparator = (a, b) -> Integer.compare(a.getAlbumCount(), b.getAlbumCount());
                break;
            case "year":
                comparator = (a, b) -> Integer.compare(a.getYear(), b.getYear());
                break;
            case "date":
            case "max(date)":
                // Compares each set's newest song date from the dates map.
                comparator = (a, b) -> Long.compare(dates.get(a.getName()), dates.get(b.getName()));
                break;
            default:
                // Albums sorted by artist use the artist copied from their first song; every other
                // case, unknown styles included, sorts by name ignoring case.
                if ("artist".equals(style) && setId == -5) {
                    comparator = (a, b) -> nonNull(a.getArtist()).compareToIgnoreCase(nonNull(b.getArtist()));
                } else {
                    comparator = (a, b) -> a.getName().compareToIgnoreCase(b.getName());
                }
        }
        // Stable sort, so equal keys keep first-seen order; reversed() flips the whole comparison.
        Collections.sort(sets, reverse ? comparator.reversed() : comparator);
        return sets;
    }

    /**
     * The set of the given category and name (e.g. -5 and an album), with its counts, or null.
     */
    public MusicSet findMusicSet(int setId, String name) {
        // Builds the whole category, counts and artwork included, then looks for an exact,
        // case-sensitive name match.
        for (MusicSet set : getMusicSets(setId)) {
            if (set.getName().equals(name)) return set;
        }
        return null;
    }

    // ---------------------------------------------------------------- playlists

    /**
     * The user's playlists in their order, with song counts; the favourites (id 1) first when
     * withFavorite.
     */
    public ArrayList<MusicSet> getPlaylists(boolean withFavorite) {
        ArrayList<MusicSet> sets = new ArrayList<>();
        // The subquery counts each playlist's entries; ORDER BY _id=1 DESC puts the favourites row
        // first when it is selected, then sort, then id.
        String sql = "SELECT _id, name, artwork_path, sort, (SELECT COUNT(*) FROM playlist_music WHERE set_id=playlist._id)"
                + " FROM playlist WHERE _id>? ORDER BY _id=1 DESC, sort, _id";
        // Binding 0 keeps the favourites (id 1), binding 1 leaves them out.
        try (Cursor c = db().rawQuery(sql, args(withFavorite ? 0 : 1))) {
            while (c.moveToNext()) {
                int id = c.getInt(0);
                // The favourites show a localized name, since their row was created without one.
                MusicSet set = new MusicSet(id, id == 1 ? context.getString(R.string.my_favorite2) : c.getString(1), c.getInt(4));
                set.setArtworkPath(c.getString(2));
                set.setSort(c.getInt(3));
                sets.add(set);
            }
        }
        // The user's playlists (not the favourites) in the order chosen in the playlist sort menu.
        MusicPreferences preferences = MusicPreferences.getInstance();
        String style = preferences.getString("playlist_sort", "default");
        Comparator<MusicSet> comparator = null;
        if ("name".equals(style)) {
            comparator = (a, b) -> nonNull(a.getName()).compareToIgnoreCase(nonNull(b.getName()));
        } else if ("amount".equals(style)) {
            comparator = (a, b) -> Integer.compare(a.getMusicCount(), b.getMusicCount());
        } else if ("date".equals(style)) {
            comparator = (a, b) -> Integer.compare(a.getId(), b.getId());
        }
        // subList is a view over sets, so sorting or reversing it reorders sets itself while the
        // favourites stay at index 0. Example: rows [1, 5, 3] with withFavorite give the view [5,
        // 3]; without it the view is the whole list.
        List<MusicSet> playlists = sets.subList(withFavorite && !sets.isEmpty() && sets.get(0).getId() == 1 ? 1 : 0, sets.size());
        if (comparator != null) Collections.sort(playlists, comparator);
        // Reverse applies after any sort, and with "default" it turns the stored order around.
        if (preferences.getBoolean("playlist_sort_reverse", false)) Collections.reverse(playlists);
        return sets;
    }

    public boolean containsSetName(String name) {
        // The favourites row is left out of the check; the match is case-sensitive SQL equality.
        return count("SELECT COUNT(*) FROM playlist WHERE _id>1 AND name=?", name) > 0;
    }

    /**
     * Makes an empty playlist at the end of the playlists.
     */
    public MusicSet createSet(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // The next value after the largest sort, favourites included; example: sorts 0 and 3 give
        // 4, so the new list comes last in stored order.
        values.put("sort", count("SELECT COALESCE(MAX(sort), 0) + 1 FROM playlist"));
        long id = db().insert("playlist", null, values);
        // The id is whatever insert returned, -1 cast to int if it failed.
        return new MusicSet((int) id, name, 0);
    }

    /**
     * Renames a playlist; for an album (-5), artist (-4) or genre (-8) the songs' tag of that name
     * takes the new name.
     */
    public void renameSet(MusicSet set, String name) {
        ContentValues values = new ContentValues();
        // Any id above 1 is a user playlist; the favourites and computed sets fall through.
        if (set.getId() > 1) {
            values.put("name", name);
            db().update("playlist", values, "_id=?", args(set.getId()));
            return;
        }
        String column = tagColumn(set.getId());
        if (column != null) {
            values.put(column, name);
            // Every song whose tag equals the old name takes the new one, so renaming to a name
            // already used merges the two sets; folders and other ids get no column and nothing
            // changes.
            db().update("music", values, column + "=?", new String[]{nonNull(set.getName())});
        }
    }

    private static String tagColumn(int setId) {
        return setId == -5 ? "album" : setId == -4 ? "artist" : setId == -8 ? "genre" : null;
    }

    public boolean isMusicSetExists(MusicSet set) {
        int id = set.getId();
        if (id > 0) {
            return count("SELECT COUNT(*) FROM playlist WHERE _id=?", String.valueOf(id)) > 0;
        }
        if (id == -4 || id == -5 || id == -6 || id == -8) {
            // Playlists are checked by their row, categories by rebuilding the category and
            // searching it; any other id counts as existing.
            return findMusicSet(id, set.getName()) != null;
        }
        return true;
    }

    public void deleteMusicSet(MusicSet set) {
        // The favourites (1) and every computed set are left untouched.
        if (set.getId() <= 1) return;
        db().delete("playlist", "_id=?", args(set.getId()));
        // Its entries go too, so no set_id points at a removed playlist.
        db().delete("playlist_music", "set_id=?", args(set.getId()));
    }

    public void deleteMusicSets(List<MusicSet> sets) {
        for (MusicSet set : sets) {
            deleteMusicSet(set);
        }
    }

    /**
     * Adds the songs not in the set yet, at its top or end as the user chose. Returns false when
     * the set held all of them already.
     */
    public boolean addMusicsToSet(List<Music> musics, MusicSet set) {
        SQLiteDatabase db = db();
        int setId = set.getId();
        // Position 0 in the preferences means adding at the top.
        boolean top = MusicPreferences.getInstance().getPlaylistAddPosition() == 0;
        List<Music> added = new ArrayList<>();
        for (Music music : musics) {
            // Songs already in the set are skipped, and contains drops repeats within the given
            // list as Music.equals decides.
            if (count("SELECT COUNT(*) FROM playlist_music WHERE set_id=? AND music_id=?",
                    String.valueOf(setId), String.valueOf(music.getId())) == 0 && !added.contains(music)) {
                added.add(music);
            }
        }
        if (added.isEmpty()) return false;
        db.beginTransaction();
        try {
            int sort;
            if (top) {
                // Opens a gap at the front. Example: stored sorts 0, 1 and 2 and two new songs:
                // the old ones move to 2, 3 and 4, and the new ones take 0 and 1 in list order.
                db.execSQL("UPDATE playlist_music SET sort=sort+? WHERE set_id=?", new Object[]{added.size(), setId});
                sort = 0;
            } else {
                // The next value after the largest; an empty set gives -1 + 1 = 0.
                sort = count("SELECT COALESCE(MAX(sort), -1) + 1 FROM playlist_music WHERE set_id=?", String.valueOf(setId));
            }
            for (Music music : added) {
                ContentValues values = new ContentValues();
                values.put("set_id", setId);
                values.put("music_id", music.getId());
                values.put("sort", sort++);
                db.insert("playlist_music", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Returns true when at least one set took at least one song.
     */
    public boolean addMusicsToSets(List<Music> musics, List<MusicSet> sets) {
        boolean added = false;
        for (MusicSet set : sets) {
            // |= does not short-circuit, so every set is offered the songs.
            added |= addMusicsToSet(musics, set);
        }
        return added;
    }

    public void addMusicToSet(int musicId, int setId) {
        // Only the ids of these bare objects are used by addMusicsToSet.
        addMusicsToSet(Collections.singletonList(new Music(musicId)), new MusicSet(setId));
    }

    public void removeMusicFromSet(int musicId, int setId) {
        db().delete("playlist_music", "set_id=? AND music_id=?", new String[]{String.valueOf(setId), String.valueOf(musicId)});
    }

    /**
     * Takes the songs out of a playlist (the favourites and the saved queue -9 too); out of
     * recently played (-2) or most played (-11) by forgetting their plays.
     */
    public void removeMusicsFromSet(List<Music> musics, MusicSet set) {
        SQLiteDatabase db = db();
        int setId = set.getId();
        db.beginTransaction();
        try {
            for (Music music : musics) {
                // These sets have no stored entries; zeroing play_time or play_count makes the
                // song fail the >0 filter of the -2 or -11 query.
                if (setId == -2 || setId == -11) {
                    ContentValues values = new ContentValues();
                    values.put(setId == -2 ? "play_time" : "play_count", 0);
                    db.update("music", values, "_id=?", args(music.getId()));
                } else {
                    // removeMusicFromSet calls db(), the same database, so its deletes join this
                    // transaction.
                    removeMusicFromSet(music.getId(), setId);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the songs as the set's content in this order (a reordered playlist, or the play
     * queue for -9).
     */
    public void updateSortOrder(List<Music> musics, int setId) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Every entry of the set is cleared first, so songs missing from the list leave it.
            db.delete("playlist_music", "set_id=?", args(setId));
            int sort = 0;
            for (Music music : musics) {
                ContentValues values = new ContentValues();
                values.put("set_id", setId);
                values.put("music_id", music.getId());
                values.put("sort", sort++);
                // A song listed twice keeps its first position, and the ignored copy still uses up
                // a sort number. Example: [a, b, a] stores a at 0 and b at 1.
                db.insertWithOnConflict("playlist_music", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the playlists' order as given by their sort values.
     */
    public void updateSetSort(List<MusicSet> sets) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (MusicSet set : sets) {
                ContentValues values = new ContentValues();
                // Writes the sort value each set already carries; the caller sets the numbers.
                values.put("sort", set.getSort());
                db.update("playlist", values, "_id=?", args(set.getId()));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Puts a playlist's songs in a random stored order. Returns false when it has no songs.
     */
    public boolean shuffleMusicSet(int setId) {
        MusicSet set = new MusicSet(setId);
        // For a playlist this is its stored order.
        List<Music> musics = getMusicList(set);
        if (musics.isEmpty()) return false;
        // Only playlists are shuffled and saved; the queue (-9) and computed sets with songs get
        // true and stay unchanged.
        if (setId > 0) {
            Collections.shuffle(musics);
            updateSortOrder(musics, setId);
        }
        return true;
    }

    // ---------------------------------------------------------------- hidden folders and songs

    /**
     * Hides or shows a folder (the set's name is its path).
     */
    public void setHidden(MusicSet set, boolean hidden) {
        setMusicSetsHidden(Collections.singletonList(set), hidden);
    }

    public void setMusicSetsHidden(List<MusicSet> sets, boolean hidden) {
        for (MusicSet set : sets) {
            if (hidden) {
                ContentValues values = new ContentValues();
                // The folder path is taken from the set's name.
                values.put("path", set.getName());
                values.put("hide_time", System.currentTimeMillis());
                // REPLACE lets hiding an already hidden folder refresh its hide time.
                db().insertWithOnConflict("hidden_folder", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } else {
                // Each folder is its own statement, with no transaction around the list.
                db().delete("hidden_folder", "path=?", new String[]{set.getName()});
            }
        }
    }

    public void setMusicsHidden(List<Music> musics, boolean hidden) {
        for (Music music : musics) {
            // 0 hides and 1 shows, as VISIBLE reads them; showing clears the hide time.
            music.setHideState(hidden ? 0 : 1);
            music.setHideTime(hidden ? System.currentTimeMillis() : 0);
            // Writes every state column of the given objects, not only the hide ones.
            updateMusic(music, false);
        }
    }

    // ---------------------------------------------------------------- tags and artwork of sets

    /**
     * Writes the tag editor's changes of an album (-5), artist (-4) or genre (-8) to its songs,
     * and the set's artwork.
     */
    public void updateMusicSet(MusicSet original, MusicSet edited) {
        String column = tagColumn(original.getId());
        if (column == null) return;
        ContentValues values = new ContentValues();
        // Songs found by the old name take the edited name; for an album the edited artist, genre
        // and year go to all its songs as well.
        values.put(column, edited.getName());
        if (original.getId() == -5) {
            values.put("artist", edited.getArtist());
            values.put("genre", edited.getGenre());
            values.put("year", edited.getYear());
        }
        db().update("music", values, column + "=?", new String[]{nonNull(original.getName())});
        if (edited.getArtworkPath() != null) {
            // Stores the edited set's artwork without changing the songs' own artwork.
            updateMusicSetArtwork(edited, edited.getArtworkPath(), false);
        }
    }

    public void updateMusicArtwork(Music music, String artworkPath) {
        // The object changes before the write, so callers see the new path at once.
        music.setArtworkPath(artworkPath);
        ContentValues values = new ContentValues();
        values.put("artwork_path", artworkPath);
        db().update("music", values, "_id=?", args(music.getId()));
    }

    /**
     * Stores the set's artwork; with applyAll every song of the set takes it too.
     */
    public void updateMusicSetArtwork(MusicSet set, String artworkPath, boolean applyAll) {
        set.setArtworkPath(artworkPath);
        // Playlists keep artwork in their own row; computed sets use set_artwork, replacing any
        // earlier entry with the same id and key.
        if (set.getId() > 0) {
            ContentValues values = new ContentValues();
            values.put("artwork_path", artworkPath);
            db().update("playlist", values, "_id=?", args(set.getId()));
        } else {
            ContentValues values = new ContentValues();
            values.put("set_id", set.getId());
            values.put("name", artworkKey(set));
            values.put("path", artworkPath);
            db().insertWithOnConflict("set_artwork", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        if (applyAll) {
            // Loads the set's songs as lists show them and writes each song's artwork in its own
            // update.
            for (Music music : getMusicList(set)) {
                updateMusicArtwork(music, artworkPath);
            }
        }
    }

    /**
     * Albums keep their artwork by album id, other sets by name.
     */
    private static String artworkKey(MusicSet set) {
        // Example: an album set with album id 42 is stored under the key "42"; a set without a
        // name uses the empty string.
        return set.getId() == -5 ? String.valueOf(set.getAlbumId()) : nonNull(set.getName());
    }

    private String getSetArtwork(MusicSet set) {
        // Playlists return null here; getPlaylists reads their artwork from the playlist row.
        if (set.getId() > 0) return null;
        return getArtwork(set.getId(), artworkKey(set));
    }

    private String getArtwork(int setId, String key) {
        try (Cursor c = db().rawQuery("SELECT path FROM set_artwork WHERE set_id=? AND name=?", new String[]{String.valueOf(setId), key})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * The artwork stored for an album (-5) by its album id, or null.
     */
    public String getArtworkPath(int setId, long albumId) {
        return getArtwork(setId, String.valueOf(albumId));
    }

    /**
     * Whether a song or a set still uses the artwork file.
     */
    public boolean isArtworkUsed(String artworkPath) {
        // Adds the songs, computed-set entries and playlists that point at the path; any total
        // above zero means it is in use.
        return count("SELECT (SELECT COUNT(*) FROM music WHERE artwork_path=?) + (SELECT COUNT(*) FROM set_artwork WHERE path=?)"
                + " + (SELECT COUNT(*) FROM playlist WHERE artwork_path=?)", artworkPath, artworkPath, artworkPath) > 0;
    }

    // ---------------------------------------------------------------- equalizer presets

    private static String joinGains(float[] gains) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < gains.length; i++) {
            if (i > 0) builder.append(',');
            // Uses Float's text form. Example: {1.5, -2} gives "1.5,-2.0", which readEffect splits
            // and parses back.
            builder.append(gains[i]);
        }
        return builder.toString();
    }

    private static EqualizerEffect readEffect(Cursor c) {
        EqualizerEffect effect = new EqualizerEffect();
        effect.setPresetId(c.getInt(0));
        effect.setPresetName(c.getString(1));
        // The number of gains follows the stored text, so each preset reads back with the length
        // it was saved with.
        String[] parts = c.getString(2).split(",");
        float[] gains = new float[parts.length];
        for (int i = 0; i < parts.length; i++) gains[i] = Float.parseFloat(parts[i]);
        effect.setBandGains(gains);
        return effect;
    }

    /**
     * All presets by id; id 1 is the user-defined one.
     */
    public ArrayList<EqualizerEffect> getEqualizerEffects() {
        ArrayList<EqualizerEffect> list = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT _id, name, gains FROM equalizer ORDER BY _id", null)) {
            while (c.moveToNext()) list.add(readEffect(c));
        }
        return list;
    }

    public EqualizerEffect getEffect(int presetId) {
        try (Cursor c = db().rawQuery("SELECT _id, name, gains FROM equalizer WHERE _id=?", args(presetId))) {
            return c.moveToFirst() ? readEffect(c) : null;
        }
    }

    /**
     * Stores the preset under a new id (above the built-in ids 1 to 13), which it takes.
     */
    public void addEffect(EqualizerEffect effect) {
        // The next id after the highest, at least 14. Example: ids 1 to 13 give 14; with 20 stored
        // the next is 21. Deleting the highest id lets it be handed out again.
        effect.setPresetId(Math.max(14, count("SELECT COALESCE(MAX(_id), 0) + 1 FROM equalizer")));
        ContentValues values = new ContentValues();
        values.put("_id", effect.getPresetId());
        values.put("name", effect.getPresetName());
        values.put("gains", joinGains(effect.getBandGains()));
        db().insert("equalizer", null, values);
    }

    public void updateEffect(EqualizerEffect effect) {
        ContentValues values = new ContentValues();
        values.put("name", effect.getPresetName());
        values.put("gains", joinGains(effect.getBandGains()));
        // Only name and gains change; the id picks the row.
        db().update("equalizer", values, "_id=?", args(effect.getPresetId()));
    }

    public void removeEffect(EqualizerEffect effect) {
        db().delete("equalizer", "_id=?", args(effect.getPresetId()));
    }

    public boolean isEffectNameExist(String name) {
        // Case-sensitive match over every preset, the built-in ones included.
        return count("SELECT COUNT(*) FROM equalizer WHERE name=?", name) > 0;
    }

    // ---------------------------------------------------------------- tempo presets

    private static TempoEffect readTempo(Cursor c) {
        // Columns in the order _id, name, tempo, pitch, as both tempo queries select them.
        return new TempoEffect(c.getInt(0), c.getString(1), c.getFloat(2), c.getFloat(3));
    }

    public ArrayList<TempoEffect> getTempoEffects() {
        ArrayList<TempoEffect> list = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT _id, name, tempo, pitch FROM tempo ORDER BY _id", null)) {
            while (c.moveToNext()) list.add(readTempo(c));
        }
        return list;
    }

    public TempoEffect getTempo(int id) {
        try (Cursor c = db().rawQuery("SELECT _id, name, tempo, pitch FROM tempo WHERE _id=?", args(id))) {
            return c.moveToFirst() ? readTempo(c) : null;
        }
    }

    /**
     * Stores the preset under a new id (above the built-in ids 1 to 13), which it takes.
     */
    public void addTempo(TempoEffect tempo) {
        // The same next-id rule as addEffect, counted over the tempo table.
        tempo.setPresetId(Math.max(14, count("SELECT COALESCE(MAX(_id), 0) + 1 FROM tempo")));
        ContentValues values = new ContentValues();
        values.put("_id", tempo.getId());
        values.put("name", tempo.getName());
        values.put("tempo", tempo.getTempo());
        values.put("pitch", tempo.getPitch());
        db().insert("tempo", null, values);
    }

    public void updateTempo(TempoEffect tempo) {
        ContentValues values = new ContentValues();
        values.put("name", tempo.getName());
        values.put("tempo", tempo.getTempo());
        values.put("pitch", tempo.getPitch());
        db().update("tempo", values, "_id=?", args(tempo.getId()));
    }

    public void removeTempo(TempoEffect tempo) {
        db().delete("tempo", "_id=?", args(tempo.getId()));
    }

    public boolean isTempoNameExist(String name) {
        // Built-in and user preset names are checked alike.
        return count("SELECT COUNT(*) FROM tempo WHERE name=?", name) > 0;
    }

    // ---------------------------------------------------------------- effect groups

    private static byte[] marshall(EffectGroup group) {
        // Parcel.obtain hands out a pooled parcel; recycle in finally returns it even when writing
        // fails.
        Parcel parcel = Parcel.obtain();
        try {
            group.writeToParcel(parcel, 0);
            // The parcel's raw bytes, read back only by readGroup through EffectGroup.CREATOR.
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    private static EffectGroup readGroup(Cursor c) {
        Parcel parcel = Parcel.obtain();
        try {
            byte[] data = c.getBlob(2);
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the position at the end of the data, so it is set back to 0 before
            // the group reads itself.
            parcel.setDataPosition(0);
            EffectGroup group = EffectGroup.CREATOR.createFromParcel(parcel);
            // Id and name come from the columns and override what the blob held, so
            // renameEffectGroup only needs to update the name column.
            group.setGroupId(c.getInt(0));
            group.setName(c.getString(1));
            return group;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * The stored groups by id; group 1 (the automatically kept custom settings) only when
     * withCustom.
     */
    public ArrayList<EffectGroup> getEffectGroups(boolean withCustom) {
        ArrayList<EffectGroup> list = new ArrayList<>();
        // Binding 0 includes group 1, binding 1 leaves it out.
        try (Cursor c = db().rawQuery("SELECT _id, name, data FROM effect_group WHERE _id>? ORDER BY _id", args(withCustom ? 0 : 1))) {
            while (c.moveToNext()) list.add(readGroup(c));
        }
        return list;
    }

    public EffectGroup getEffectGroup(int groupId) {
        try (Cursor c = db().rawQuery("SELECT _id, name, data FROM effect_group WHERE _id=?", args(groupId))) {
            return c.moveToFirst() ? readGroup(c) : null;
        }
    }

    /**
     * Stores the group under a new id (from 2), which it takes.
     */
    public boolean insertEffectGroup(EffectGroup group) {
        // The next id after the highest, at least 2, so this method never takes id 1. Example:
        // groups 1 and 4 give 5.
        group.setGroupId(Math.max(2, count("SELECT COALESCE(MAX(_id), 0) + 1 FROM effect_group")));
        ContentValues values = new ContentValues();
        values.put("_id", group.getGroupId());
        values.put("name", group.getName());
        values.put("data", marshall(group));
        return db().insert("effect_group", null, values) != -1;
    }

    /**
     * Stores the group under its id, replacing what was there.
     */
    public boolean updateEffectGroup(EffectGroup group) {
        ContentValues values = new ContentValues();
        values.put("_id", group.getGroupId());
        values.put("name", group.getName());
        values.put("data", marshall(group));
        // REPLACE writes a new row or overwrites the row with the same id, id 1 included.
        return db().insertWithOnConflict("effect_group", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public boolean deleteEffectGroup(EffectGroup group) {
        // true only when a row with that id existed.
        return db().delete("effect_group", "_id=?", args(group.getGroupId())) > 0;
    }

    public boolean renameEffectGroup(int groupId, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        return db().update("effect_group", values, "_id=?", args(groupId)) > 0;
    }

    public boolean hasEffectGroupName(String name) {
        return count("SELECT COUNT(*) FROM effect_group WHERE name=?", name) > 0;
    }

    private static String[] args(int id) {
        // Wraps an int as the one string argument that rawQuery, update and delete bind.
        return new String[]{String.valueOf(id)};
    }
}
