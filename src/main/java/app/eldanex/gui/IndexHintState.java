/*
 * State holder for IndexHintComposite at version 2, with a type string equal to the composite's
 * STATE_TYPE. Restoring calls the composite's package constructor with this state and the reader's
 * named arguments.
 */
package app.eldanex.gui;

import java.util.Map;

import t3.utils.state.StateHolder;
import t3.utils.state.StateReader;
import t3.utils.state.Stateful;

public class IndexHintState extends StateHolder {

    public IndexHintState() {
        super();
    }

    public IndexHintState(Map<String, Object> fields) {
        super(fields);
    }

    @Override
    public int getCurrentVersion() {
        // The composite's restoring constructor reads the hint type as an enum object for version
        // 1 and as a name for later versions.
        return 2;
    }

    @Override
    public String getType() {
        return "IndexHintComposite";
    }

    public IndexHintComposite create(StateReader reader) {
        return new IndexHintComposite(this, reader);
    }

    @Override
    public Stateful restore(StateReader reader) {
        return create(reader);
    }
}
