package config;

/**
 * Decides when a cached config is out of date and whether a fetched one is newer.
 */
public interface ConfigUpdatePolicy<T> {

    /**
     * Above 0 when first is newer than second.
     */
    int compare(T first, T second);

    boolean isExpired(T config);

    void setVersionTime(long timestamp);
}
