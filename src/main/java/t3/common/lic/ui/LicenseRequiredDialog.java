package t3.common.lic.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import t3.utils.LicenseChecker;

/**
 * Shown at start-up while no valid licence is present. open() returns 0 for "My License..." and
 * 1 for "Quit"; closing the window returns -1.
 */
public class LicenseRequiredDialog extends MessageDialog {

    public LicenseRequiredDialog(Shell parentShell, boolean hasTrial) {
        // Default button index 0 makes "My License..." the default. The trial sentence is prefixed
        // only when hasTrial is true.
        super(parentShell, "License Required", null,
                (hasTrial ? "Your trial license has ended. " : "")
                        + LicenseChecker.getName() + " needs a valid license. Sign in with an account that holds a license, "
                        + "or import a license key, in \"My License\".",
                MessageDialog.WARNING, 0, "My License...", "Quit");
    }
}
