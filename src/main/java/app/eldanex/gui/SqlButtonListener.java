package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The tool bar's SQL: opens a SQL query tab on the selected database.
 */
class SqlButtonListener extends SelectionAdapter {

    /**
     * The SQL tab opens in the owner's tab folder.
     */
    final AppContext owner;

    SqlButtonListener(AppContext owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The owner's tab folder is passed as the place to open the tab.
        owner.openDatabaseNode(owner.tabFolder);
    }
}
