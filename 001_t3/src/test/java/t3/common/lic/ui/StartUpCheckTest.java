package t3.common.lic.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.common.lic.LicenseState;
import t3.utils.LicenseChecker;

class StartUpCheckTest {

    /** What AppContext.checkLicense does before the main window opens, short of AppContext. */
    @Test
    void withoutALicenceStartUpAsksForOneAndQuitEndsIt() {
        LicenseChecker.refresh();
        assertTrue(LicenseChecker.getLicenseMode().isLicenseRequired());
        LicenseState active = LicenseChecker.getLicenseMode().usesInstalledLicense()
                ? LicenseChecker.getLicense() : LicenseChecker.getTrialLicense();
        assertFalse(active.isValid());

        Shell shell = new Shell(Display.getDefault());
        try {
            LicenseRequiredDialog dialog = new LicenseRequiredDialog(shell, false);
            Display.getDefault().asyncExec(() -> Widgets.press(dialog.getShell(), "Quit"));
            assertEquals(1, dialog.open());
        } finally {
            shell.dispose();
        }
    }
}
