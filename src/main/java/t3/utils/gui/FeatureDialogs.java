/*
 * Logs the feature and opens an information dialog titled "<name> unavailable". The message goes
 * into a wrapping Link in the custom area rather than the standard message label. As a result, its
 * anchors can be clicked, and each click hands the link target to Program.launch.
 */
package t3.utils.gui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.LicenseFeature;

/**
 * Tells the user that a feature is not part of their licence; links in the message open in the
 * browser.
 */
public final class FeatureDialogs {

    private FeatureDialogs() {
    }

    public static void showFeatureUnavailable(Shell shell, String featureName, String message, LicenseFeature feature) {
        Logger.info("Feature {} is not licensed", feature);
        // The null message leaves the standard label empty, since the text is shown by
        // createCustomArea. "OK" is the only button, at index 0, the default.
        new MessageDialog(shell, featureName + " unavailable", null, null, MessageDialog.INFORMATION, 0, "OK") {
            @Override
            protected Control createCustomArea(Composite parent) {
                Link link = new Link(parent, SWT.WRAP);
                GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
                // Caps the width so a long message wraps instead of widening the dialog.
                data.widthHint = 420;
                link.setLayoutData(data);
                link.setText(message);
                link.addListener(SWT.Selection, e -> Program.launch(e.text));
                return link;
            }
        }.open();
    }
}
