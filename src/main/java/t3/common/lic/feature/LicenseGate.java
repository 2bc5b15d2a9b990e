package t3.common.lic.feature;

import java.util.function.Function;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import t3.common.lic.LicenseState;
import t3.utils.LicenseChecker;

/**
 * Limits for a trial: it may use every feature, but the migrations stop at 1,000 documents or rows
 * per unit. Without a valid licence everything is restricted.
 */
public final class LicenseGate {

    private LicenseGate() {
    }

    public static boolean isRestricted() {
        LicenseState license = LicenseChecker.getLicenseState();
        // A trial is valid but still counts as restricted through isEvaluation.
        return !license.isValid() || license.isEvaluation();
    }

    /**
     * Tells the user of the limit; the message gets the licence's name, such as "trial license".
     * The content names the place it was shown from.
     */
    public static void showLimitDialog(Shell shell, String title, Function<String, String> message, String content) {
        // Only evaluation licences are called "trial license". Every other state, no licence
        // included, is called "license".
        String name = LicenseChecker.getLicenseState().isEvaluation() ? "trial license" : "license";
        MessageDialog.openInformation(shell, title, message.apply(name));
    }
}
