/*
 * Adapts a plain Runnable to a link selection: each click runs the action and ignores the event
 * details. The panel's warning links use it.
 */
package t3.common.lic.ui.account;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionLinkListener extends SelectionAdapter {

    final Runnable action;
    final AccountLicensePanel panel;

    ActionLinkListener(AccountLicensePanel panel, Runnable action) {
        this.panel = panel;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        action.run();
    }

}
