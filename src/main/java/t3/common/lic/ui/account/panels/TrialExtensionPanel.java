/*
 * Offers a button that asks LicenseManager to extend the trial on a background thread, so the
 * request does not block the UI thread, and reports the outcome back through asyncExec on the
 * display thread. A failure shows the IOException message in a red label; a success runs the
 * callback set by setOnTrialExtended. The button is disabled while a request runs and enabled
 * again when it ends.
 */
package t3.common.lic.ui.account.panels;

import java.io.IOException;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.common.lic.LicenseManager;

/**
 * Offers the one extension of the trial; the licence server grants or refuses it.
 */
public class TrialExtensionPanel extends Composite {

    /**
     * Runs on the UI thread after a successful extension; when null, a success changes nothing
     * visible except re-enabling the button.
     */
    private Runnable onTrialExtended;

    public TrialExtensionPanel(Composite parent) {
        super(parent, SWT.NONE);
        GridLayoutFactory.swtDefaults().margins(10, 10).applyTo(this);

        Label info = new Label(this, SWT.WRAP);
        info.setText("Need more time to evaluate? Your trial can be extended once.");
        GridDataFactory.fillDefaults().grab(true, false).hint(400, SWT.DEFAULT).applyTo(info);

        Button extend = new Button(this, SWT.PUSH);
        extend.setText("Extend trial");

        Label error = new Label(this, SWT.WRAP);
        error.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
        GridDataFactory.fillDefaults().grab(true, false).hint(400, SWT.DEFAULT).applyTo(error);

        extend.addListener(SWT.Selection, e -> {
            extend.setEnabled(false);
            error.setText("");
            new Thread(() -> {
                String failure = null;
                try {
                    LicenseManager.getInstance().extendTrial();
                } catch (IOException ex) {
                    failure = "The trial could not be extended: " + ex.getMessage();
                }
                // Copied into an effectively final local so the UI-thread lambda can capture the
                // outcome.
                final String message = failure;
                getDisplay().asyncExec(() -> {
                    // The panel may be disposed while the request runs, and touching its widgets
                    // then would throw.
                    if (isDisposed()) {
                        return;
                    }
                    extend.setEnabled(true);
                    if (message != null) {
                        error.setText(message);
                        // Lays the panel out again so the wrapping error label gets the height its
                        // new text needs.
                        layout(true, true);
                    } else if (onTrialExtended != null) {
                        onTrialExtended.run();
                    }
                });
            }, "Extend trial").start();
        });
    }

    public void setOnTrialExtended(Runnable onTrialExtended) {
        this.onTrialExtended = onTrialExtended;
    }
}
