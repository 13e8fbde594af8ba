/*
 * Accepts a config only when its minAppVersion is at most the version given here; equal values
 * pass.
 */
package config.remote;

import config.ConfigFilter;

public class MinVersionFilter implements ConfigFilter<RemoteConfig> {
    private final int minVersion;

    public MinVersionFilter(int minVersion) {
        this.minVersion = minVersion;
    }

    @Override
    public boolean accept(RemoteConfig config) {
        return this.minVersion >= config.getMinAppVersion();
    }
}
