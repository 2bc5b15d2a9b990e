/*
 * Persisted-state descriptor for the BSON archive import page: saved state is tagged with type
 * "BsonArchiveImportTab" and version 1, and restore passes this holder and the reader to a new
 * BsonArchiveImportTab.
 */
package t3.utils.export.collectionimport;

import java.util.Map;

import t3.utils.state.StateHolder;
import t3.utils.state.StateReader;
import t3.utils.state.Stateful;

public class BsonArchiveImportTab2 extends StateHolder {

    public BsonArchiveImportTab2() {}

    public BsonArchiveImportTab2(Map attrs) {
        super(attrs);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "BsonArchiveImportTab";
    }

    public BsonArchiveImportTab newPage(StateReader reader) {
        return new BsonArchiveImportTab(this, reader);
    }

    @Override
    public Stateful restore(StateReader reader) {
        return newPage(reader);
    }
}
