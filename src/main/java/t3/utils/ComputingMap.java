package t3.utils;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * A map that computes the value of a missing key on get, stores it and returns it.
 */
public class ComputingMap<K, V> extends AbstractMap<K, V> {

    private final Map<K, V> values;

    private final Function<K, V> compute;

    public ComputingMap(Function<K, V> compute) {
        // Computed values are kept in a fresh HashMap.
        this(new HashMap<>(), compute);
    }

    /**
     * Computed values go into the given map.
     */
    public ComputingMap(Map<K, V> values, Function<K, V> compute) {
        // The map is kept as given, so it and this map see the same entries.
        this.values = values;
        this.compute = compute;
    }

    @SuppressWarnings("unchecked")
    @Override
    public V get(Object key) {
        // A key of the wrong type reaches compute unchecked; a null result is not stored, so the
        // next get computes again.
        return values.computeIfAbsent((K) key, compute);
    }

    @Override
    public V put(K key, V value) {
        // A value put directly is returned by get without computing.
        return values.put(key, value);
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        // containsKey and iteration use these entries, so they never compute a value.
        return values.entrySet();
    }
}
