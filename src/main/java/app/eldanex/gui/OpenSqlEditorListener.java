/*
 * On widget selection, asks the main window to open a database node, passing its own tab folder as
 * the target.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenSqlEditorListener extends SelectionAdapter {
    final AppWindowHolder owner;


    OpenSqlEditorListener(AppWindowHolder owner) {
        this.owner = owner;
    }


    @Override
    public void widgetSelected(SelectionEvent ev) {
        owner.appWindow.openDatabaseNode(owner.appWindow.tabFolder);
    }
}
