/*
 * Lets the user paste a login code and signs in with it through LoginSession without blocking the
 * UI. OK starts the asynchronous login and keeps the dialog open; success closes it, while failure
 * re-enables OK and reveals the red error label. Cancel falls through to the default BaseDialog
 * handling.
 */
package t3.common.lic.ui.account;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.common.account.LoginSession;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.UiUtils;

public class LoginCodeDialog extends BaseDialog {

    /**
     * Both are created in createDialogArea and stay null before then.
     */
    private Text codeField = null;
    private Label errorLabel = null;
    private final LoginSession loginService;

    public LoginCodeDialog(Shell shell, LoginSession loginService) {
        super(shell);
        this.loginService = loginService;
    }

    @Override
    protected boolean isResizable() {
        return false;
    }

    @Override
    protected void configureShell(final Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Paste login code here");
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayout(GridLayoutBuilder.fillDefaults()
                .numColumns(1)
                .equalWidth(false)
                .margins(5, 5)
                .spacing(5, 5)
                .create());

        this.codeField = new Text(composite, SWT.BORDER);

        this.codeField.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .hint(200, -1)
                .create());

        this.errorLabel = new Label(composite, SWT.NONE);
        this.errorLabel.setText("Sorry, something went wrong.\nPlease try to sign in again or contact support.");
        errorLabel.setForeground(getShell().getDisplay().getSystemColor(SWT.COLOR_RED));
        // Hidden until a login attempt fails. An invisible label still takes its grid space, so
        // showing it does not resize the dialog.
        this.errorLabel.setVisible(false);

        return composite;
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.OK_ID) {

            final String loginCode = codeField.getText().trim();
            // A blank or whitespace-only code is ignored: no request is sent and the dialog stays
            // open.
            if (loginCode.isEmpty()) {
                return;
            }

            final Button okButton = getButton(IDialogConstants.OK_ID);
            // Disabled while the request runs, so repeated clicks cannot start parallel logins.
            okButton.setEnabled(false);
            errorLabel.setVisible(false);

            // The callback may run off the UI thread, so all widget work is posted through
            // asyncExec. Completion without an exception closes the dialog; an exception
            // re-enables OK and shows the error.
            loginService.loginWithCode(loginCode).whenComplete((success, ex) -> {
                if (ex == null) {
                    UiUtils.asyncExec(this::close);
                } else {
                    UiUtils.asyncExec(() -> {
                        // The dialog may have been cancelled or closed before the login finished,
                        // leaving these widgets disposed.
                        if (okButton.isDisposed() || errorLabel.isDisposed()) {
                            return;
                        }
                        okButton.setEnabled(true);
                        errorLabel.setVisible(true);
                    });
                }
            });
        } else {
            super.buttonPressed(buttonId);
        }
    }

    @Override
    protected void initializeBounds() {
        super.initializeBounds();

        // The size set up by initializeBounds becomes the minimum size.
        getShell().setMinimumSize(getShell().getSize());
    }
}
