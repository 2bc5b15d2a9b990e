package t3.eldanex.gui.migrationsql;

import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;
import t3.utils.state.StateHolder;
import t3.utils.state.StateReader;
import t3.utils.state.Stateful;

/**
 * The saved state of a migration to SQL tab.
 */
public class StateMap extends StateHolder {

    @Override
    public String getType() {
        return "MigrationToSqlTab";
    }

    /** Opens the tab again at the next start where its opener's licence gate would let it open (as the due runs check). */
    @Override
    public Stateful restore(StateReader reader) {
        // Without the SQL migration feature the saved tab is not reopened: null stands for no tab,
        // and the reader is left unread.
        return LicenseChecker.hasFeature(LicenseFeature.SQL_MIGRATION) ? open(reader) : null;
    }

    private Stateful open(StateReader reader) {
        // The tab reads its saved contents from the reader.
        return new MigrationToSqlTab(this, reader);
    }
}
