package t3.utils.export.sqlimport;

import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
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

    /** Opens the tab again at the next start where its opener's licence gate would let it open (as the due runs check). */
    @Override
    public Stateful restore(StateReader reader) {
        // Without the SQL_IMPORT feature this returns null and the saved tab is not reopened.
        return LicenseChecker.hasFeature(LicenseFeature.SQL_IMPORT) ? open(reader) : null;
    }

    private Stateful open(StateReader reader) {
        // The new tab gets this memento and the reader, and rebuilds its state from them.
        return new SqlImportTab(this, reader);
    }
}
