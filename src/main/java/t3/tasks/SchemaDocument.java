package t3.tasks;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;

import t3.eldanex.gui.reschema.ReschemaSource;
import t3.eldanex.gui.reschema.units.ReschemaOptions;

/**
 * A saved reschema design: the reschema tab's units, each its options and the collection it reads.
 */
public class SchemaDocument extends TaskDocument {

    public SchemaDocument(String name, List<Pair<ReschemaOptions, ReschemaSource>> units) {
        // Copies the list, so later changes to the caller's list do not reach the saved design. A
        // null list throws.
        super(name, new ArrayList<>(units));
    }

    /**
     * The design the tab loads.
     */
    public SchemaDocument getSchema() {
        return this;
    }
}
