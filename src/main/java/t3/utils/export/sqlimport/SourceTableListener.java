/*
 * Handles a request to choose a source table. With no source connection it warns and stops.
 * Otherwise it lists that connection's tables and shows them as a pop-up menu at the mouse
 * pointer, and choosing an item passes that table's catalog, schema and name to the tab.
 */
package t3.utils.export.sqlimport;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.pmw.tinylog.Logger;

import t3.sqlnosql.connection.SqlConnector;
import t3.utils.export.controls.SourceTableSelector;
import t3.utils.gui.dialogs.MessageDialogs;

/** Lets the user pick one of the source connection's tables from a menu. */
class SourceTableListener implements SourceTableSelector.Listener {

    final SqlImportTab tab;

    SourceTableListener(SqlImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void chooseTable() {
        // Tables can only be listed through a connection, so no menu is built before one is
        // chosen.
        if (tab.sourceConnection == null) {
            MessageDialogs.showWarning(tab.getShell(), "Source table", "Choose a SQL connection first.");
            return;
        }
        List<SqlConnector.TableName> tables;
        try {
            tables = SqlConnector.listTables(tab.sourceConnection);
        } catch (Exception e) {
            // Any failure while listing is logged and shown to the user, and no menu opens.
            Logger.warn(e, "Could not read the tables");
            MessageDialogs.showError(tab.getShell(), "Source table", e.getMessage(), e);
            return;
        }
        Menu menu = new Menu(tab.getShell(), SWT.POP_UP);
        for (SqlConnector.TableName table : tables) {
            MenuItem item = new MenuItem(menu, SWT.PUSH);
            item.setText(table.toString());
            // Each lambda captures its own loop table, so the item passes the three name parts of
            // the entry it shows.
            item.addListener(SWT.Selection, e -> tab.setSourceSelection(table.getCatalog(), table.getSchema(), table.getName()));
        }
        menu.setLocation(tab.getDisplay().getCursorLocation());
        menu.setVisible(true);
    }
}
