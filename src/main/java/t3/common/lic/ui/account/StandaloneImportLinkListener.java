/*
 * Handles the standalone-key link in InvalidLicenseDialog: when an import action is set, it closes
 * that dialog first and then runs the action; otherwise the click does nothing.
 */
package t3.common.lic.ui.account;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StandaloneImportLinkListener extends SelectionAdapter {
    final InvalidLicenseDialog dialog;

    StandaloneImportLinkListener(final InvalidLicenseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        if (dialog.importAction != null) {
            dialog.close();
            dialog.importAction.run();
        }
    }
}
