package t3.eldanex.gui.migrationsql;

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

    /** Opens the tab again at the next start. */
    @Override
    public Stateful restore(StateReader reader) {
        return new MigrationToSqlTab(this, reader);
    }
}
