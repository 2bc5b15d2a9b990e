/*
 * Focus handler for the source table: each time the table gains focus, it reports the owning tab's
 * shell as activated to the application context.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.eldanex.gui.AppContext;

class ConnectionManagerFocusListener extends FocusAdapter {

    final JsonImportTab tab;

    ConnectionManagerFocusListener(final JsonImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void focusGained(final FocusEvent arg0) {
        AppContext.getInstance().onShellActivated(tab.getShell());
    }

}
