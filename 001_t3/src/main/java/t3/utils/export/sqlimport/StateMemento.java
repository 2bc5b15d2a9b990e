package t3.utils.export.sqlimport;

import t3.utils.state.StateHolder;

/**
 * The saved state of an SQL import tab.
 */
public class StateMemento extends StateHolder {

    @Override
    public String getType() {
        return "SqlImportTab";
    }
}
