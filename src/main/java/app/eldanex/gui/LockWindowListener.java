/*
 * On selection, locks the view's window and then calls updateToolbar on the main window, in that
 * order, so the toolbar update sees the lock.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LockWindowListener extends SelectionAdapter {
    final AppWindowHolder owner;


    LockWindowListener(AppWindowHolder owner) {
        this.owner = owner;
    }


    @Override
    public void widgetSelected(SelectionEvent ev) {
        owner.appWindow.getView().lockWindow();
        owner.appWindow.updateToolbar(); // Map-Reduce, which unlocks
    }
}
