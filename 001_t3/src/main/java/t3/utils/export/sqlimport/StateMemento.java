package t3.utils.export.sqlimport;

import t3.utils.state.StateHolder;
import t3.utils.state.StateReader;
import t3.utils.state.Stateful;

/**
 * The saved state of an SQL import tab.
 */
public class StateMemento extends StateHolder {

    @Override
    public String getType() {
        return "SqlImportTab";
    }

    /** Opens the tab again at the next start. */
    @Override
    public Stateful restore(StateReader reader) {
        return new SqlImportTab(this, reader);
    }
}
