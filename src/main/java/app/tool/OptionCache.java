/*
 * Process-wide cache, reached through getInstance, of the option set each executable reported,
 * keyed by the path string exactly as given, so two spellings of one path are cached apart.
 */
package app.tool;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The options each executable reported in its help output, kept per executable path string.
 */
public final class OptionCache {

    private static final OptionCache INSTANCE = new OptionCache();

    /**
     * A ConcurrentHashMap, so a null path or set throws NullPointerException.
     */
    private final Map<String, Set<String>> options = new ConcurrentHashMap<>();

    public static OptionCache getInstance() {
        return INSTANCE;
    }

    public boolean hasOptions(String executable) {
        return options.containsKey(executable);
    }

    public void putOptions(String executable, Set<String> supported) {
        options.put(executable, supported);
    }

    public Set<String> getOptions(String executable) {
        return options.get(executable);
    }
}
