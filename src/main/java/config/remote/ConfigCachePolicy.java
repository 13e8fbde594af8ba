/*
 * Update policy for remote configs: configs compare by code, and one expires once more than its
 * interval in hours has passed since getLastUpdated.
 */
package config.remote;

import app.common.CommonUtils;

import config.ConfigUpdatePolicy;

public abstract class ConfigCachePolicy implements ConfigUpdatePolicy<RemoteConfig> {
    public abstract long getLastUpdated();

    @Override
    public int compare(RemoteConfig first, RemoteConfig second) {
        return CommonUtils.compare(first.getCode(), second.getCode());
    }

    // interval 以小时为单位
    @Override
    public boolean isExpired(RemoteConfig config) {
        // An interval of 48 gives 172,800,000 ms.
        return System.currentTimeMillis() - this.getLastUpdated() > config.getInterval() * 60 * 60 * 1000L;
    }
}
