/*
 * On widget selection, calls the main window's handleSelection through the shared AppWindowHolder;
 * the event contents are not read.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CompareSchemasListener extends SelectionAdapter {
    final AppWindowHolder owner;


    CompareSchemasListener(AppWindowHolder owner) {
        this.owner = owner;
    }


    @Override
    public void widgetSelected(SelectionEvent ev) {
        owner.appWindow.handleSelection();
    }
}
