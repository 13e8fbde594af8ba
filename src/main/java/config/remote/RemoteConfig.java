/*
 * Plain holder for one parsed remote config: its code, its refresh interval in hours as
 * ConfigCachePolicy reads it, and the minimum app version checked by MinVersionFilter.
 */
package config.remote;

public class RemoteConfig {
    private int interval;
    private int minAppVersion;
    private String code;

    public int getInterval() {
        return interval;
    }

    public int getMinAppVersion() {
        return minAppVersion;
    }

    public String getCode() {
        return code;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setMinAppVersion(int minAppVersion) {
        this.minAppVersion = minAppVersion;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
