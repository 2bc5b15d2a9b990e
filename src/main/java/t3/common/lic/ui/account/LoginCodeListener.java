/*
 * Opens the login-code dialog for manual code entry. It is bound to the same LoginSession the
 * sign-in button started, so a pasted code completes that login.
 */
package t3.common.lic.ui.account;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.common.account.LoginSession;

class LoginCodeListener extends SelectionAdapter {

    final LoginSession loginSession;
    final AccountLicensePanel panel;

    LoginCodeListener(AccountLicensePanel panel, LoginSession loginSession) {
        this.panel = panel;
        this.loginSession = loginSession;
    }

    @Override
    public void widgetSelected(SelectionEvent e1) {
        new LoginCodeDialog(panel.getShell(), loginSession).open();
    }

}
