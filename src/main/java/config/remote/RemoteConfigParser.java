/*
 * Reads the whole stream as text and builds a RemoteConfig from a JSON object; empty text gives
 * null, and text that is not a JSON object throws JSONException.
 */
package config.remote;

import app.common.CommonUtils;
import app.util.IoUtils;

import android.text.TextUtils;

import config.BaseConfigLoader;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RemoteConfigParser extends BaseConfigLoader<RemoteConfig> {

    @Override
    protected RemoteConfig parseConfig(InputStream stream) throws JSONException {
        String json = IoUtils.readText(stream);
        if (!TextUtils.isEmpty(json)) {
            JSONObject object = new JSONObject(json);
            RemoteConfig config = new RemoteConfig();
            // Missing fields get code "100" directly; interval and minAppVersion are read as
            // strings and passed to CommonUtils.parseInt with 48 and 0 as defaults.
            config.setCode(object.optString("code", "100"));
            int interval = CommonUtils.parseInt(object.optString("interval"), 48);
            config.setInterval(interval);
            config.setMinAppVersion(CommonUtils.parseInt(object.optString("minAppVersion"), 0));
            return config;
        } else {
            return null;
        }
    }
}
