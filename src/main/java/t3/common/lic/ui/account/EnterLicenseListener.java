/*
 * Handles the no-license link by opening the invalid-license dialog for the signed-in account. The
 * import action is the panel's onLicenseEntered, read at click time, so a callback set after the
 * link was built still applies.
 */
package t3.common.lic.ui.account;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.common.account.AccountInfo;

class EnterLicenseListener extends SelectionAdapter {

    final AccountInfo accountInfo;
    final AccountLicensePanel panel;

    EnterLicenseListener(AccountLicensePanel panel, AccountInfo accountInfo) {
        this.panel = panel;
        this.accountInfo = accountInfo;
    }

    @Override
    public void widgetSelected(SelectionEvent e1) {
        InvalidLicenseDialog page = new InvalidLicenseDialog(panel.getShell());
        page.setAccountName(accountInfo.getDisplayName());
        page.setImportAction(panel.onLicenseEntered);
        page.open();
    }

}
