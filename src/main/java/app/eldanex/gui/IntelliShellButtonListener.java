package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The tool bar's IntelliShell: opens IntelliShell on the selected connection or database.
 */
class IntelliShellButtonListener extends SelectionAdapter {

    final AppContext owner;

    IntelliShellButtonListener(AppContext owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The folder is read from the owner on each click, not kept from construction.
        owner.onNodeActivated(owner.tabFolder);
    }
}
