package t3.common.lic.ui.account;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static t3.common.lic.ui.Widgets.press;
import static t3.common.lic.ui.Widgets.whenShellOpens;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.common.account.LoginSession;
import t3.common.lic.ui.LicenseImportDialog;
import t3.common.lic.ui.NonCommercialTermsDialog;

class LicensePagesTest {

    private static int openAndPress(Window page, String title, String button) {
        page.setBlockOnOpen(true);
        whenShellOpens(title, shell -> press(shell, button));
        return page.open();
    }

    @Test
    void eachPageOpens() {
        Shell shell = new Shell(Display.getDefault());
        try {
            assertEquals(Window.OK, openAndPress(new NoSeatPage(shell, "You have no seat assigned"), "You have no seat assigned", "OK"));
            assertEquals(Window.OK, openAndPress(new OfflineLicensePage(shell, "Usage token has expired"), "Usage token has expired", "OK"));
            LicenseUsageLimitDialog limit = new LicenseUsageLimitDialog(shell, "Your license is being used in too many computers");
            limit.setAccountName("someone");
            assertEquals(Window.OK, openAndPress(limit, "Your license is being used in too many computers", "OK"));
            InvalidLicenseDialog invalid = new InvalidLicenseDialog(shell);
            invalid.setAccountName("someone");
            assertEquals(Window.OK, openAndPress(invalid, "Why can't I use my license?", "OK"));
            assertEquals(Window.CANCEL, openAndPress(new LoginCodeDialog(shell, new LoginSession()), "Paste login code here", "Cancel"));
            assertEquals(Window.CANCEL, openAndPress(new LicenseImportDialog(shell), "Import License Key", "Cancel"));
            assertEquals(1, openAndPress(new NonCommercialTermsDialog(shell), "Non-Commercial License", "Decline"));
        } finally {
            shell.dispose();
        }
    }
}
