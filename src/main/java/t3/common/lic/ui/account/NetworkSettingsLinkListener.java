/*
 * When LicenseDialog's proxy settings link is clicked, opens the preferences dialog on its network
 * page, parented to the license dialog's shell.
 */
package t3.common.lic.ui.account;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.preferences.PreferencesPage;
import t3.utils.gui.dialogs.preferences.PreferencesDialog;

class NetworkSettingsLinkListener extends SelectionAdapter {
    final LicenseDialog dialog;

    NetworkSettingsLinkListener(final LicenseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        PreferencesDialog.open(dialog.getShell(), PreferencesPage.NETWORK);
    }
}
