package config;

/**
 * The status-bar lyrics setting as ConfigChangeManager reports it.
 */
public class ConfigState {
    private final boolean enabled;

    public ConfigState(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
