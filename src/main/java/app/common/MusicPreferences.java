/*
 * Keeps the music player's settings in one process-wide preference store named "music_preference",
 * reached only through getInstance. Each setting pairs a getter, which passes a fallback to the
 * inherited get methods, with a setter that writes the same key. Most keys come from small private
 * key methods, and a few are written inline. The first getInstance call in a process builds the
 * store and removes a fixed list of keys. While no install_version is stored yet, it also records
 * one, which getQueueForSearching later uses to pick its fallback. All reads and writes go through
 * the PreferenceStore methods, so storage and commit behaviour live there.
 */
package app.common;

import app.util.AppHolder;
import app.util.LogUtil;
import app.util.VersionUtils;

import android.content.Context;
import android.content.pm.PackageInfo;

import app.preference.PreferenceStore;

public class MusicPreferences extends PreferenceStore {

    /**
     * Keys wiped by initPreferences each time the singleton is built, so anything written under
     * them lasts only until the next process builds the store again. Adding a key here makes that
     * setting reset on every such start.
     */
    private final static String[] preferenceKeys = new String[]{
            "preference_clear_preference",
            "preference_sleep_end_time",
            "preference_sleep_time",
            "preference_music_set",
            "preference_music_id",
            "preference_eq_last_tab",
            "preference_show_shuffle_button_-1",
            "preference_show_shuffle_button_-4",
            "preference_show_shuffle_button_-5",
            "preference_show_shuffle_button_-6",
            "preference_show_shuffle_button_-8",
            "preference_show_shuffle_button_1",
            "preference_tab",
            "preference_tab_id",
            "preference_headset_one_click",
            "preference_headset_double_click",
            "preference_headset_third_click",
            "preference_open_count"
    };


    /**
     * Key methods return the literal names values are stored under. Editing a string makes the
     * getter read a different key, so values saved under the old name go back to the fallback.
     */
    private String guideKey() {
        return "preference_gide";
    }

    private String firstStartKey() {
        return "preference_first_start";
    }

    /**
     * Public, unlike the other key methods, so code elsewhere can refer to the same key string
     * that isTrackClickOperation reads.
     */
    public String getTrackClickOperationKey() {
        return "preference_track_click_operation";
    }

    private String afterTimerOperationKey() {
        return "preference_after_timer_operation";
    }

    private String timerAfterPlayKey() {
        return "preference_timer_after_play";
    }

    private String headsetInPlayKey() {
        return "preference_headset_in_play";
    }

    private String headsetOutStopKey() {
        return "preference_headset_out_stop";
    }

    private String headsetControlAllowKey() {
        return "preference_headset_control_allow";
    }

    private String randomModeKey() {
        return "preference_random_mode";
    }

    private String loopModeKey() {
        return "preference_loop_mode";
    }

    private String volumeFadeKey() {
        return "preference_volume_fade";
    }

    private String ignoreRingtoneEnableKey() {
        return "pref_ignore_ringtone_enable";
    }

    private String ignoreDurationEnableKey() {
        return "pref_ignore_duration_enable";
    }

    private String ignoreSizeEnableKey() {
        return "pref_ignore_size_enable";
    }

    private String excludeMusicDurationKey() {
        return "pref_exclude_music_duration";
    }

    private String excludeMusicSizeKey() {
        return "pref_exclude_music_size";
    }

    private String slidingSwitchKey() {
        return "preference_sliding_switch";
    }

    private String shakeChangeMusicKey() {
        return "preference_shake_change_music";
    }

    private String pagerIndexKey() {
        return "preference_pager_index";
    }

    private String eqGuideKey() {
        return "preference_eq_gide";
    }

    private String lockTimeFormatKey() {
        return "preference_lock_time_format";
    }

    private String effectTypeKey() {
        return "preference_effect_type";
    }

    private String effectEnableKey() {
        return "preference_effect_enable";
    }

    private String shakeLevelKey() {
        return "preference_shake_level";
    }

    private String rateStarsKey() {
        return "preference_rate_stars";
    }

    private String lockScreenKey() {
        return "preference_lock_screen";
    }

    /**
     * The id is appended with no separator, so id 3 gives "preference_view_as3" and id -1 gives
     * "preference_view_as-1". Each view type keeps its own value.
     */
    private String viewAsKey(int id) {
        return "preference_view_as" + id;
    }

    private String playlistAddPositionKey() {
        return "preference_playlist_add_position";
    }

    private String showDesktopLyricsKey() {
        return "show_desktop_lyrics";
    }

    private String deskLrcSizeKey() {
        return "preference_desk_lrc_size";
    }

    private String deskLrcPresetColorPositionKey() {
        return "preference_desk_lrc_preset_color_position";
    }

    private String deskLrcCustomCurrentColorPositionKey() {
        return "preference_desk_lrc_custom_current_color_position";
    }

    private String deskLrcCustomNormalColorPositionKey() {
        return "preference_desk_lrc_custom_normal_color_position";
    }

    private String deskLrcLockKey() {
        return "preference_desk_lrc_lock";
    }

    private String deskLrcPositionKey() {
        return "desk_lrc_position";
    }

    private String deskLrcAlphaKey() {
        return "preference_desk_lrc_alpha";
    }

    private String driveWarningKey() {
        return "preference_drive_warning";
    }

    private String maxPlaylistTimeKey() {
        return "preference_max_playlist_time";
    }

    private String musicProgressKey() {
        return "preference_music_progress";
    }

    private String lyricTextSizeKey() {
        return "preference_lyric_text_size";
    }

    private String lyricColorKey() {
        return "preference_lyric_color";
    }

    /**
     * Per-tab keys are built the same way: tab -5 maps to "pref_sort_style-5" here and to
     * "pref_sort_reverse-5" in sortReverseKey.
     */
    private String sortStyleKey(int tab) {
        return "pref_sort_style" + tab;
    }

    private String sortReverseKey(int tab) {
        return "pref_sort_reverse" + tab;
    }

    private String folderSortStyleKey() {
        return "pref_folder_sort_style";
    }

    private String folderSortReverseKey() {
        return "pref_folder_sort_reverse";
    }

    private String albumSortStyleKey() {
        return "pref_album_sort_style";
    }

    private String albumSortReverseKey() {
        return "pref_album_sort_reverse";
    }

    private String artistSortStyleKey() {
        return "pref_artist_sort_style";
    }

    private String artistSortReverseKey() {
        return "pref_artist_sort_reverse";
    }

    /**
     * Removes both per-tab sort keys together, so getSortStyle and isSortReverse go back to the
     * fallbacks chosen for that tab. The folder, album and artist sort keys are separate and stay
     * untouched.
     */
    public void initSortPreference(int tab) {
        remove(sortStyleKey(tab), sortReverseKey(tab));
    }

    private String bluetoothAutoStartKey() {
        return "preference_bluetooth_auto_start";
    }

    private String bluetoothAutoStopKey() {
        return "preference_bluetooth_auto_stop";
    }

    /**
     * Private so only getInstance builds the store, which guarantees initPreferences has run
     * before any caller reads a value.
     */
    private MusicPreferences() {
        super("music_preference");
    }

    /**
     * volatile lets the unsynchronized first check in getInstance see either null or a fully built
     * instance, as double-checked locking needs.
     */
    private static volatile MusicPreferences instance;

    public static MusicPreferences getInstance() {
        if (instance == null) {
            synchronized (MusicPreferences.class) {
                if (instance == null) {
                    // The new store is initialized through a local variable and published only
                    // afterwards. This way no other thread can get an instance whose key cleanup
                    // and install version are not yet done.
                    MusicPreferences created = new MusicPreferences();
                    created.initPreferences();
                    instance = created;
                }
            }
        }
        return instance;
    }

    private void initPreferences() {
        // Runs once per process, before the first caller gets the instance, clearing every key in
        // preferenceKeys.
        remove(preferenceKeys);
        // install_version is written only when absent, so later starts never overwrite the value
        // chosen on the first run of this code.
        if (!contains("install_version")) {
            // Fallback kept when the app has been updated since install or when the package lookup
            // fails.
            int version = 100;
            try {
                Context context = AppHolder.getInstance().getApplication();
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // Equal install and update times mean the app has not been updated since install,
                // so the current versionCode is the first installed one. If this code first runs
                // after an update, the times differ and 100 is stored.
                if (packageInfo.firstInstallTime == packageInfo.lastUpdateTime)
                    version = packageInfo.versionCode;
            } catch (Exception e) {
                // Failures are only logged; the put below still stores the fallback of 100.
                LogUtil.error(getClass().getSimpleName(), e);
            }
            putInt("install_version", version);
        }
    }

    /**
     * Returns false in every case, independent of any stored value.
     */
    public boolean isAdsDisabled() {
        return false;
    }

    /**
     * Uses the same 100 fallback as initPreferences, so a store without the key reads the same as
     * one written for an updated install.
     */
    public int getInstallVersion() {
        return getInt("install_version", 100);
    }

    public boolean isShowTheme() {
        return getBoolean("show_theme", true);
    }

    public void setShowTheme(boolean showTheme) {
        putBoolean("show_theme", showTheme);
    }

    public boolean isSlidingSwitch() {
        return getBoolean(slidingSwitchKey(), true);
    }

    public void setSlidingSwitch(boolean slidingSwitch) {
        putBoolean(slidingSwitchKey(), slidingSwitch);
    }

    public boolean isShakeChangeMusic() {
        return getBoolean(shakeChangeMusicKey(), false);
    }

    public int getLockTimeFormat() {
        return getInt(lockTimeFormatKey(), 2);
    }

    public void setLockTimeFormat(int lockTimeFormat) {
        putInt(lockTimeFormatKey(), lockTimeFormat);
    }

    public boolean isEffectEnable() {
        return getBoolean(effectEnableKey(), true);
    }

    public int getEffectType() {
        return getInt(effectTypeKey(), 1);
    }

    public void setEffectEnable(boolean b) {
        putBoolean(effectEnableKey(), b);
    }

    public void setEffectType(int type) {
        putInt(effectTypeKey(), type);
    }

    public float getShakeLevel() {
        return getFloat(shakeLevelKey(), 0.5f);
    }

    public void setShakeLevel(float level) {
        putFloat(shakeLevelKey(), level);
    }

    public int getRateStars() {
        return getInt(rateStarsKey(), 0);
    }

    public void setRateStars(int stars) {
        putInt(rateStarsKey(), stars);
    }

    public boolean isLockScreen() {
        // With no stored choice, lock screen defaults to on only when VersionUtils.isAtLeastQ()
        // is false.
        return getBoolean(lockScreenKey(), !VersionUtils.isAtLeastQ());
    }

    public void setLockScreen(boolean lockScreen) {
        putBoolean(lockScreenKey(), lockScreen);
    }

    public boolean isLockPermission() {
        // Keys written inline, here and in a few other getter and setter pairs, must be spelled
        // the same in both methods, since no key method ties them together.
        return getBoolean("preference_lock_permission", true);
    }

    public void setLockPermission(boolean b) {
        putBoolean("preference_lock_permission", b);
    }

    /**
     * type picks the key through viewAsKey, and each type falls back to 0 on its own.
     */
    public int getViewAs(int type) {
        return getInt(viewAsKey(type), 0);
    }

    public void setViewAs(int type, int value) {
        putInt(viewAsKey(type), value);
    }

    public int getPlaylistAddPosition() {
        return getInt(playlistAddPositionKey(), 1);
    }

    public void setPlaylistAddPosition(int position) {
        putInt(playlistAddPositionKey(), position);
    }

    public boolean isTimerAfterPlay() {
        return getBoolean(timerAfterPlayKey(), false);
    }

    public void setTimerAfterPlay(boolean timerAfterPlay) {
        putBoolean(timerAfterPlayKey(), timerAfterPlay);
    }

    public int getAfterTimerOperation() {
        return getInt(afterTimerOperationKey(), 1);
    }

    public void setAfterTimerOperation(int operation) {
        putInt(afterTimerOperationKey(), operation);
    }

    public boolean isHeadsetInPlay() {
        return getBoolean(headsetInPlayKey(), false);
    }

    public boolean isHeadsetOutStop() {
        return getBoolean(headsetOutStopKey(), true);
    }

    public boolean isHeadsetControlAllow() {
        return getBoolean(headsetControlAllowKey(), true);
    }

    public void setRandomMode(int randomMode) {
        putInt(randomModeKey(), randomMode);
    }

    public int getRandomMode() {
        return getInt(randomModeKey(), 1);
    }

    public void setLoopMode(int loopMode) {
        putInt(loopModeKey(), loopMode);
    }

    public int getLoopMode() {
        return getInt(loopModeKey(), 1);
    }

    public boolean isVolumeFade() {
        return getBoolean(volumeFadeKey(), false);
    }

    public void setIgnoreRingtoneEnable(boolean ignoreRingtoneEnable) {
        putBoolean(ignoreRingtoneEnableKey(), ignoreRingtoneEnable);
    }

    public boolean isIgnoreRingtoneEnable() {
        return getBoolean(ignoreRingtoneEnableKey(), false);
    }

    public void setIgnoreDurationEnable(boolean ignoreDurationEnable) {
        putBoolean(ignoreDurationEnableKey(), ignoreDurationEnable);
    }

    public boolean isIgnoreDurationEnable() {
        return getBoolean(ignoreDurationEnableKey(), false);
    }

    public void setIgnoreSizeEnable(boolean ignoreSizeEnable) {
        putBoolean(ignoreSizeEnableKey(), ignoreSizeEnable);
    }

    public boolean isIgnoreSizeEnable() {
        return getBoolean(ignoreSizeEnableKey(), true);
    }

    public void setExcludeMusicDuration(int duration) {
        putInt(excludeMusicDurationKey(), duration);
    }

    public int getExcludeMusicDuration() {
        return getInt(excludeMusicDurationKey(), 60000);
    }

    public void setExcludeMusicSize(int size) {
        putInt(excludeMusicSizeKey(), size);
    }

    public int getExcludeMusicSize() {
        // Fallback is 50 * 1024 = 51200, used while no size has been stored.
        return getInt(excludeMusicSizeKey(), 50 * 1024);
    }

    public boolean isReplaySong() {
        return getBoolean("preference_replay_song", false);
    }

    public void setShortcutPermission(boolean shortcutPermission) {
        putBoolean("preference_shortcut_permission", shortcutPermission);
    }

    public boolean isShortcutPermission() {
        return getBoolean("preference_shortcut_permission", true);
    }

    /**
     * Stored as one string "id&progress". With no stored value, or when splitting on "&" does not
     * give exactly two parts, the result is {-1, 0}. For example, "42&1500" gives {42, 1500} and
     * "42" gives {-1, 0}.
     */
    public int[] getMusicProgress() {
        int[] result = new int[]{-1, 0};
        String temp = getString(musicProgressKey(), null);
        if (temp != null) {
            String[] split = temp.split("&");
            if (split.length == 2) {
                // A part that is not an integer makes Integer.parseInt throw NumberFormatException
                // out of this method.
                result[0] = Integer.parseInt(split[0]);
                result[1] = Integer.parseInt(split[1]);
            }
        }
        return result;
    }

    public void setMusicProgress(int id, int progress) {
        // Writes the format that getMusicProgress parses, so changing the separator here means
        // changing the split there too.
        putString(musicProgressKey(), id + "&" + progress);
    }

    public int getThemeSelectIndex() {
        return getInt("preference_theme_select_index", 0);
    }

    public void setThemeSelectIndex(int theme) {
        putInt("preference_theme_select_index", theme);
    }

    public int getLyricTextSize() {
        return getInt(lyricTextSizeKey(), 16);
    }

    public void setLyricTextSize(int size) {
        putInt(lyricTextSizeKey(), size);
    }

    public int getLyricColor() {
        return getInt(lyricColorKey(), 0xFFFFDB65);
    }

    public void setLyricColor(int color) {
        putInt(lyricColorKey(), color);
    }

    public boolean isUseEnglish() {
        return getBoolean("preference_use_english", false);
    }

    public int getPagerIndex() {
        return getInt(pagerIndexKey(), 0);
    }

    public void setPagerIndex(int pagerIndex) {
        putInt(pagerIndexKey(), pagerIndex);
    }

    public boolean isSortReverse(int tab) {
        // Only tab -3 defaults to reversed order; every other tab defaults to false.
        return getBoolean(sortReverseKey(tab), tab == -3);
    }

    public void setSortReverse(int tab, boolean reverse) {
        putBoolean(sortReverseKey(tab), reverse);
    }

    public String getSortStyle(int tab) {
        // Fallback style depends on the tab: -5 gives "track", -3 gives "date", -13 gives
        // "rate_time", and any other tab, such as -1, gives "title".
        return getString(sortStyleKey(tab), tab == -5 ? "track" : (tab == -3 ? "date" : (tab == -13 ? "rate_time" : "title")));
    }

    public void setSortStyle(int tab, String style) {
        putString(sortStyleKey(tab), style);
    }

    /**
     * Folder, album and artist sorting use fixed keys outside the per-tab scheme, each defaulting
     * to not reversed.
     */
    public boolean isFolderSortReverse() {
        return getBoolean(folderSortReverseKey(), false);
    }

    public void setFolderSortReverse(boolean reverse) {
        putBoolean(folderSortReverseKey(), reverse);
    }

    public String getFolderSortStyle() {
        return getString(folderSortStyleKey(), "name");
    }

    public void setFolderSortStyle(String style) {
        putString(folderSortStyleKey(), style);
    }

    public boolean isAlbumSortReverse() {
        return getBoolean(albumSortReverseKey(), false);
    }

    public void setAlbumSortReverse(boolean reverse) {
        putBoolean(albumSortReverseKey(), reverse);
    }

    public String getAlbumSortStyle() {
        return getString(albumSortStyleKey(), "album");
    }

    public void setAlbumSortStyle(String style) {
        putString(albumSortStyleKey(), style);
    }

    public boolean isArtistSortReverse() {
        return getBoolean(artistSortReverseKey(), false);
    }

    public void setArtistSortReverse(boolean reverse) {
        putBoolean(artistSortReverseKey(), reverse);
    }

    public String getArtistSortStyle() {
        return getString(artistSortStyleKey(), "artist");
    }

    public void setArtistSortStyle(String style) {
        putString(artistSortStyleKey(), style);
    }

    /**
     * 首次启动 标识
     */
    public boolean isFirstStart() {
        return getBoolean(firstStartKey(), true);
    }

    /**
     * 修改首次启动的标识
     */
    public void setFirstStart(boolean firstStart) {
        putBoolean(firstStartKey(), firstStart);
    }

    public boolean isTrackClickOperation() {
        return getBoolean(getTrackClickOperationKey(), false);
    }

    public boolean isDriveWarning() {
        return getBoolean(driveWarningKey(), true);
    }

    public void setDriveWarning(boolean driveWarning) {
        putBoolean(driveWarningKey(), driveWarning);
    }

    public void setMaxPlaylistTime(long time) {
        putLong(maxPlaylistTimeKey(), time);
    }

    public long getMaxPlaylistTime() {
        return getLong(maxPlaylistTimeKey(), 0L);
    }

    public int getQueueForSearching() {
        // Fallback depends on the recorded install version: above 380 gives 1, otherwise 0. A
        // store whose install_version is 100, as written for updated installs or failed lookups,
        // therefore gets 0. A store whose first run saw versionCode 400 gets 1.
        return getInt("queue_for_searching", getInstallVersion() > 380 ? 1 : 0);
    }

    public boolean isShowDesktopLyrics() {
        return getBoolean(showDesktopLyricsKey(), false);
    }

    public void setShowDesktopLyrics(boolean showDesktopLyrics) {
        putBoolean(showDesktopLyricsKey(), showDesktopLyrics);
    }

    public int getDeskLrcSize() {
        return getInt(deskLrcSizeKey(), 16);
    }

    public void setDeskLrcSize(int deskLrcSize) {
        putInt(deskLrcSizeKey(), deskLrcSize);
    }

    public int getDeskLrcPresetColorPosition() {
        return getInt(deskLrcPresetColorPositionKey(), 0);
    }

    public void setDeskLrcPresetColorPosition(int deskLrcPresetColorPosition) {
        putInt(deskLrcPresetColorPositionKey(), deskLrcPresetColorPosition);
    }

    public int getDeskLrcCustomCurrentColorPosition() {
        return getInt(deskLrcCustomCurrentColorPositionKey(), 0);
    }

    public void setDeskLrcCustomCurrentColorPosition(int deskLrcCustomCurrentColorPosition) {
        putInt(deskLrcCustomCurrentColorPositionKey(), deskLrcCustomCurrentColorPosition);
    }

    public int getDeskLrcCustomNormalColorPosition() {
        return getInt(deskLrcCustomNormalColorPositionKey(), 0);
    }

    public void setDeskLrcCustomNormalColorPosition(int deskLrcCustomNormalColorPosition) {
        putInt(deskLrcCustomNormalColorPositionKey(), deskLrcCustomNormalColorPosition);
    }

    public boolean isDeskLrcLock() {
        return getBoolean(deskLrcLockKey(), false);
    }

    public void setDeskLrcLock(boolean deskLrcLock) {
        putBoolean(deskLrcLockKey(), deskLrcLock);
    }

    /**
     * The caller supplies the fallback, so the position used before anything is saved is decided
     * outside this class.
     */
    public int getDeskLrcPosition(int defPosition) {
        return getInt(deskLrcPositionKey(), defPosition);
    }

    public void setDeskLrcPosition(int deskLrcPosition) {
        putInt(deskLrcPositionKey(), deskLrcPosition);
    }

    public float getDeskLrcAlpha() {
        return getFloat(deskLrcAlphaKey(), 1f);
    }

    public void setDeskLrcAlpha(float deskLrcAlpha) {
        putFloat(deskLrcAlphaKey(), deskLrcAlpha);
    }

    /**
     * Bluetooth auto start falls back to off, while auto stop below falls back to on.
     */
    public boolean isBluetoothAutoStart() {
        return getBoolean(bluetoothAutoStartKey(), false);
    }

    public boolean isBluetoothAutoStop() {
        return getBoolean(bluetoothAutoStopKey(), true);
    }

    public boolean isGuide() {
        return getBoolean(guideKey(), true);
    }

    public void setGuide(boolean guide) {
        putBoolean(guideKey(), guide);
    }

    public void setEqGuide(boolean eqGuide) {
        putBoolean(eqGuideKey(), eqGuide);
    }

    /**
     * The play guide has its own key, separate from guideKey and eqGuideKey, so each guide's flag
     * is cleared independently.
     */
    private String playGuideKey() {
        return "preference_play_gide";
    }

    /**
     * Whether the player still has to show its one-time guide.
     */
    public boolean isShowPlayGuide() {
        return getBoolean(playGuideKey(), true);
    }

    public void setShowPlayGuide(boolean showPlayGuide) {
        putBoolean(playGuideKey(), showPlayGuide);
    }

}
