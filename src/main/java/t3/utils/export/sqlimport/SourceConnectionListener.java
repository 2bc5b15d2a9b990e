package t3.utils.export.sqlimport;

import t3.utils.export.controls.SourcePanel;

/** Chooses or drops the SQL connection the import reads from. */
class SourceConnectionListener implements SourcePanel.Listener {

    final SqlImportTab tab;

    SourceConnectionListener(SqlImportTab tab) {
        this.tab = tab;
    }

    /**
     * A cancelled choice leaves the current connection as it is. Disconnecting also clears the
     * table, its mappings and the preview.
     */
    @Override
    public void chooseConnection() {
        tab.selectSourceConnection();
    }

    @Override
    public void disconnect() {
        tab.disconnectSource();
    }
}
