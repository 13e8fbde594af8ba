/*
 * Saves and reads the theme version timestamp in MusicPreferences under one key, returning 0 when
 * nothing was saved yet.
 */
package theme;

import app.common.MusicPreferences;

import config.remote.ConfigCachePolicy;

public class ThemeVersionStore extends ConfigCachePolicy {

    @Override
    public void setVersionTime(long timestamp) {
        MusicPreferences.getInstance().putLong("theme_version_time", timestamp);
    }

    @Override
    public long getLastUpdated() {
        return MusicPreferences.getInstance().getLong("theme_version_time", 0L);
    }

}
