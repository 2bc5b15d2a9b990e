/*
 * Routes a click on LicenseDialog's legacy-key link to importLicense, which refuses when an
 * administrator manages the license.
 */
package t3.common.lic.ui.account;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ImportLicenseLinkListener extends SelectionAdapter {
    final LicenseDialog dialog;

    ImportLicenseLinkListener(final LicenseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        dialog.importLicense();
    }
}
