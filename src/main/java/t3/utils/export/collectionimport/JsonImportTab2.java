/*
 * Persisted-state descriptor for the JSON import page: saved state is tagged with type
 * "JSONImportTab" and version 1, and restore passes this holder and the reader to a new
 * JsonImportTab.
 */
package t3.utils.export.collectionimport;

import java.util.Map;

import t3.utils.state.StateHolder;
import t3.utils.state.StateReader;
import t3.utils.state.Stateful;

public class JsonImportTab2 extends StateHolder {

    public JsonImportTab2() {}

    public JsonImportTab2(Map attrs) {
        super(attrs);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "JSONImportTab";
    }

    public JsonImportTab newPage(StateReader reader) {
        return new JsonImportTab(this, reader);
    }

    @Override
    public Stateful restore(StateReader reader) {
        return newPage(reader);
    }
}
