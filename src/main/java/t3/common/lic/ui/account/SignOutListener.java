/*
 * Forwards a sign-out click to the panel's onSignOut callback, read at click time. Nothing happens
 * if no callback is set.
 */
package t3.common.lic.ui.account;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SignOutListener extends SelectionAdapter {

    final AccountLicensePanel panel;

    SignOutListener(AccountLicensePanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (panel.onSignOut != null) {
            panel.onSignOut.run();
        }
    }

}
