package app.eldanex.gui;

import t3.compare.sync.CompareSyncCallbacks;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionOrigin;

/**
 * The compare screen's connections: the one already open for the saved connection, else opened through the main
 * window's connection manager (which shows why a connect failed).
 */
class AppCompareSyncCallbacks implements CompareSyncCallbacks {
    private final AppContext app;

    AppCompareSyncCallbacks(AppContext app) {
        this.app = app;
    }

    @Override
    public Connection open(ConnectionEntry entry) {
        Connection open = app.getConnectionManager().getConnection(entry.getId());
        // An open connection with the entry's id is reused, so the compare screen does not open a
        // second one for the same saved entry. Only when none is open is the entry opened through
        // the manager.
        return open != null ? open : app.getConnectionManager().open(entry, true, ConnectionOrigin.CONNECTION_MANAGER);
    }
}
