/*
 * Opens the main window's license dialog on widget selection, passing the holder's shell as the
 * dialog's parent.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowLicenseListener extends SelectionAdapter {
    final AppWindowHolder owner;


    ShowLicenseListener(AppWindowHolder owner) {
        this.owner = owner;
    }


    @Override
    public void widgetSelected(SelectionEvent ev) {
        owner.appWindow.showLicenseDialog(owner.shell);
    }
}
