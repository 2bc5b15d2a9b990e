/*
 * On click, disables the refresh button, shows Refreshing..., lays out the whole panel so the
 * changed text fits, then starts the background status check. The disposed check skips the button
 * changes if the button is already gone.
 */
package t3.common.lic.ui.account;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class RefreshListener extends SelectionAdapter {

    final Button button;
    final AccountLicensePanel panel;

    RefreshListener(AccountLicensePanel panel, Button detailsRefreshButton) {
        this.panel = panel;
        this.button = detailsRefreshButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (!button.isDisposed()) {
            button.setEnabled(false);
            button.setText("Refreshing...");
        }
        panel.layout(true, true);
        panel.checkAccountStatusAsync();
    }

}
