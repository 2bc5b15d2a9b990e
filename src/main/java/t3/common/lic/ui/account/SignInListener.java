/*
 * Starts the browser sign-in on the panel's session and reacts when it finishes. Right after
 * starting, the paste-code link is shown. On success, the whole sign-in container is replaced by a
 * checking-status label and a background status check starts. On failure, the error is logged and
 * the sign-in UI stays as it is.
 */
package t3.common.lic.ui.account;

import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.pmw.tinylog.Logger;

import t3.common.account.LoginSession;
import t3.utils.swt.UiUtils;

class SignInListener extends SelectionAdapter {

    final LoginSession loginSession;
    final Composite container;
    final Link link;
    final AccountLicensePanel panel;

    SignInListener(AccountLicensePanel panel, LoginSession loginSession, Composite container, Link link) {
        this.panel = panel;
        this.loginSession = loginSession;
        this.container = container;
        this.link = link;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        try {
            CompletableFuture<Void> loginFuture = panel.accountSession.startLogin(loginSession);
            // The completion callback may run on whichever thread completes the future, so widget
            // changes are handed to UiUtils.execute instead of being made here.
            loginFuture.whenComplete((v, r) -> {
                if (r != null) {
                    Logger.warn(r);
                    return;
                }

                UiUtils.execute(panel, () -> {
                    // Disposing the container removes the sign-in button, the paste-code link and
                    // the licensing options together.
                    container.dispose();
                    Label checkingStatus = new Label(panel, SWT.WRAP);
                    checkingStatus.setLayoutData(panel.createLinkLayoutData());
                    checkingStatus.setText("Checking license status...");
                    panel.layout(true, true);
                    panel.checkAccountStatusAsync();
                });
            });

            // Reached only when startLogin returns without throwing. If it throws, the error is
            // logged and the link stays hidden.
            link.setVisible(true);
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

}
