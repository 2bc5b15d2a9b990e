/*
 * Presses the AccountLicensePanel's browser sign-in and its manual login-code link while a local
 * licence server started for the class answers. The test checks that neither leaves an account
 * signed in. The login-code dialog blocks the caller, so its handling is queued with
 * whenShellOpens before the link is fired. The test then spins the event loop until the queued
 * action has recorded whether the error appeared.
 */
package t3.common.lic.ui.account;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import t3.common.account.AccountSession;
import licence.LicenceServerStandIn;

import static t3.common.lic.ui.Widgets.find;
import static t3.common.lic.ui.Widgets.press;
import static t3.common.lic.ui.Widgets.spinUntil;
import static t3.common.lic.ui.Widgets.whenShellOpens;
import static t3.common.lic.ui.Widgets.whenTrue;

class AccountLicensePanelTest {

    private static LicenceServerStandIn server;

    @BeforeAll
    static void startServer() throws IOException {
        server = new LicenceServerStandIn();
        System.setProperty("t3.licence.server", server.url());
    }

    @AfterAll
    static void stopServer() {
        System.clearProperty("t3.licence.server");
        server.close();
    }

    private static boolean shows(Shell shell, String text) {
        // Only visible labels count, and the match is on the start of the text.
        return find(shell, Label.class).stream().anyMatch(l -> l.isVisible() && l.getText().startsWith(text));
    }

    @Test
    void signInAndALoginCodeAreRefused() {
        Shell shell = new Shell(Display.getDefault());
        shell.setLayout(new GridLayout());
        try {
            AccountLicensePanel panel = new AccountLicensePanel(shell);
            shell.open();
            // The request count taken before the press lets spinUntil confirm that the sign-in
            // actually reached the server.
            int before = server.requests();
            press(panel, "Sign in via browser");
            // The code link is found by that text and must already be visible once sign-in has
            // started.
            Link codeLink = find(panel, Link.class).stream()
                    .filter(l -> l.getText().contains("manually-enter-login-code")).findFirst().orElseThrow();
            assertTrue(codeLink.getVisible());
            assertTrue(spinUntil(() -> server.requests() > before));
            // The condition is never true, so this always runs the event loop for the full 500 ms.
            // That leaves time for the refusal to be handled before the status label is checked.
            spinUntil(() -> false, 500);
            assertFalse(shows(shell, "Checking license status..."));
            assertNull(new AccountSession().getAccountInfo());

            AtomicBoolean errorShown = new AtomicBoolean();
            // Queued before the link fires because the dialog's own event loop keeps
            // notifyListeners from returning. The timer-driven action runs inside that loop.
            whenShellOpens("Paste login code here", dialog -> {
                find(dialog, Text.class).get(0).setText("123-456");
                press(dialog, "OK");
                // Waits for the error text in the dialog, records whether it is shown, and then
                // presses Cancel. whenTrue also runs after 20 seconds without the text, in which
                // case false is recorded.
                whenTrue(() -> shows(dialog, "Sorry, something went wrong."), () -> {
                    errorShown.set(shows(dialog, "Sorry, something went wrong."));
                    press(dialog, "Cancel");
                });
            });
            codeLink.notifyListeners(SWT.Selection, new Event());
            // Returns true only if the queued action saw the error message.
            assertTrue(spinUntil(errorShown::get));
            assertNull(new AccountSession().getAccountInfo());
        } finally {
            shell.dispose();
        }
    }
}
