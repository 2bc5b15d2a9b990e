package t3.common.lic.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import t3.utils.LicenseChecker;

/**
 * Asks the holder of a non-commercial licence to accept its terms. open() returns 0 on "Accept".
 */
public class NonCommercialTermsDialog extends MessageDialog {

    public NonCommercialTermsDialog(Shell parentShell) {
        // Default index 1 makes "Decline" the default button. Closing the window returns -1, which
        // is not 0, so it is not taken as acceptance.
        super(parentShell, "Non-Commercial License", null,
                "You are using " + LicenseChecker.getName() + " under a non-commercial license. It may only be used for "
                        + "personal projects, study and teaching, not for work done for a business or paid for by one.\n\n"
                        + "Do you accept these terms?",
                MessageDialog.QUESTION, 1, "Accept", "Decline");
    }
}
