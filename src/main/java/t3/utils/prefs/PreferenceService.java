package t3.utils.prefs;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import t3.utils.settings.Settings;

/**
 * Hands out the preference nodes; node "X" lives in X.prefs of the settings folder (the folder
 * at the time of the call).
 */
public final class PreferenceService {

    /**
     * Created eagerly, so every caller shares one cache of nodes.
     */
    private static final PreferenceService INSTANCE = new PreferenceService();

    private final Map<Path, PreferenceNode> nodes = new HashMap<>();

    private PreferenceService() {
    }

    public static PreferenceService getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized because the HashMap is not thread-safe and nodes may be asked for from
     * background threads.
     */
    public synchronized PreferenceNode node(String name) {
        // The key is the full file path, so calls in one folder share a node, and a changed
        // settings folder gives a new one.
        return nodes.computeIfAbsent(Settings.getFolder().resolve(name + ".prefs"), PreferenceNode::new);
    }
}
