package t3.utils.datamodel;

import java.util.List;

import org.apache.commons.math3.util.Pair;

/**
 * Named parts (the fields of a document), each built from the same scope.
 */
public class CompositeSource implements Source {

    /**
     * Kept in the given order and held as given, not copied.
     */
    private final List<Pair<String, Source>> sources;

    public CompositeSource(List<Pair<String, Source>> sources) {
        this.sources = sources;
    }

    public List<Pair<String, Source>> getSources() {
        return sources;
    }
}
