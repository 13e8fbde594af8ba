/*
 * Points the remote config parser at the theme version JSON as a bundled asset, a remote copy and
 * a local copy under the app's Skins folder.
 */
package theme;

import app.util.FileUtil;

import config.remote.RemoteConfigParser;

public class ThemeVersionFetcher extends RemoteConfigParser {

    @Override
    protected String getAssetPath() {
        return "skin/theme_config_version.json";
    }

    @Override
    protected String getRemoteUrl() {
        return "https://cdn.example/skins/theme_config_version.json";
    }

    @Override
    protected String getLocalPath() {
        return FileUtil.getAppDir() + "Skins/theme_config_version.json";
    }

}
