package request;

import config.BaseConfigLoader;
import config.ConfigFilter;
import config.ConfigUpdatePolicy;
import config.remote.RemoteConfig;

/**
 * A config to load (handler), with the version file that says when the server has a newer one
 * (fetcher, store, filter), and who gets the result.
 */
public class LoadRequest<T> {

    String tag;
    BaseConfigLoader<T> handler;
    BaseConfigLoader<RemoteConfig> fetcher;
    ConfigUpdatePolicy<RemoteConfig> store;
    ConfigFilter<RemoteConfig> filter;
    boolean needDownload;
    LoadListener<T> listener;
    volatile boolean cancelled;

    public static class Builder<T> {

        private final LoadRequest<T> request = new LoadRequest<>();

        public Builder<T> setTag(String tag) {
            request.tag = tag;
            return this;
        }

        public Builder<T> setHandler(BaseConfigLoader<T> handler) {
            request.handler = handler;
            return this;
        }

        public Builder<T> setFetcher(BaseConfigLoader<RemoteConfig> fetcher) {
            request.fetcher = fetcher;
            return this;
        }

        public Builder<T> setStore(ConfigUpdatePolicy<RemoteConfig> store) {
            request.store = store;
            return this;
        }

        public Builder<T> setFilter(ConfigFilter<RemoteConfig> filter) {
            request.filter = filter;
            return this;
        }

        /**
         * Also fetch the server's version file when the local one has not expired yet.
         */
        public Builder<T> setNeedDownload(boolean needDownload) {
            request.needDownload = needDownload;
            return this;
        }

        public Builder<T> setListener(LoadListener<T> listener) {
            request.listener = listener;
            return this;
        }

        public LoadRequest<T> build() {
            return request;
        }
    }
}
