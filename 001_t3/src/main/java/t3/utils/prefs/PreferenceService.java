package t3.utils.prefs;

import java.util.HashMap;
import java.util.Map;

import t3.utils.settings.Settings;

/**
 * Hands out the preference nodes; node "X" lives in X.prefs of the settings folder.
 */
public final class PreferenceService {

    private static final PreferenceService INSTANCE = new PreferenceService();

    private final Map<String, PreferenceNode> nodes = new HashMap<>();

    private PreferenceService() {
    }

    public static PreferenceService getInstance() {
        return INSTANCE;
    }

    public synchronized PreferenceNode node(String name) {
        return nodes.computeIfAbsent(name, n -> new PreferenceNode(Settings.getFolder().resolve(n + ".prefs")));
    }
}
