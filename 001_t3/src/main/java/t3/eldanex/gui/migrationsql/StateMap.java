package t3.eldanex.gui.migrationsql;

import t3.utils.state.StateHolder;

/**
 * The saved state of a migration to SQL tab.
 */
public class StateMap extends StateHolder {

    @Override
    public String getType() {
        return "MigrationToSqlTab";
    }
}
