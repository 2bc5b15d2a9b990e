package t3.utils.settings;

import java.util.Set;

/**
 * Told the keys of the settings that changed.
 */
@FunctionalInterface
public interface SettingsListener {

    /**
     * AppSettings calls this once per setter with a one-key set.
     */
    void settingsChanged(Set<String> changedKeys);
}
