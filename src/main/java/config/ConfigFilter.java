package config;

/**
 * Whether a fetched config may be used by this app.
 */
public interface ConfigFilter<T> {

    boolean accept(T config);
}
