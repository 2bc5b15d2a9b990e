/*
 * The dialog area builds one radio per copy mode, with a name box under the "new" mode. update()
 * enables that box only for the new mode and disables OK while the validator reports an error. The
 * button bar holds OK, then Skip when several databases are copied, then Cancel. OK stores the
 * name and the apply-to-all choice; Skip stores only the apply-to-all choice, and open() returns
 * IGNORE_ID. The getters are read after open() returns.
 */
package t3.utils.export;

import java.util.Optional;
import java.util.function.Function;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks how a database is copied onto a server that has one of its name: as a new database (its
 * name checked by the validator), replacing the existing one, or added to it. With several
 * databases to copy, Skip (IGNORE_ID) leaves this one out and the choice may apply to the rest.
 */
public class CopyDatabaseDialog extends Dialog {

    private final String message;
    private final String initialValue;
    /**
     * Gives an error message for an unacceptable name, or empty for an acceptable one.
     */
    private final Function<String, Optional<String>> validator;
    private final String database;
    private final String sourceConnectionName;
    private final String targetConnectionName;
    private final boolean multiple;
    /**
     * Starts on a new database, so the name box starts enabled.
     */
    private CopyMode copyMode = CopyMode.CREATE_NEW_TARGET;
    private String value;
    private boolean applyToAll;
    private Text nameText;
    private Label errorLabel;
    private Button applyToAllButton;

    public CopyDatabaseDialog(Shell parent, String message, String initialValue, Function<String, Optional<String>> validator,
            String database, String sourceConnectionName, String targetConnectionName, boolean multiple) {
        super(parent);
        this.message = message;
        this.initialValue = initialValue;
        this.validator = validator;
        this.database = database;
        this.sourceConnectionName = sourceConnectionName;
        this.targetConnectionName = targetConnectionName;
        this.multiple = multiple;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Copy Database");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        new Label(area, SWT.NONE).setText(database + ": " + sourceConnectionName + " → " + targetConnectionName);
        new Label(area, SWT.WRAP).setText(message);
        for (CopyMode mode : CopyMode.values()) {
            Button button = new Button(area, SWT.RADIO);
            button.setText(mode.toLongDescription());
            button.setSelection(mode == copyMode);
            button.addListener(SWT.Selection, e -> {
                // The radio losing its selection fires too, so only the newly selected mode is
                // kept.
                if (button.getSelection()) {
                    copyMode = mode;
                    update();
                }
            });
            if (mode == CopyMode.CREATE_NEW_TARGET) {
                nameText = new Text(area, SWT.BORDER);
                nameText.setText(initialValue);
                nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
                nameText.addListener(SWT.Modify, e -> update());
            }
        }
        if (multiple) {
            applyToAllButton = new Button(area, SWT.CHECK);
            applyToAllButton.setText("Apply to all remaining databases");
        }
        errorLabel = new Label(area, SWT.WRAP);
        errorLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Replacing the base method gives the button order OK, Skip, Cancel, with OK as the
        // default button.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        if (multiple) {
            createButton(parent, IDialogConstants.IGNORE_ID, IDialogConstants.SKIP_LABEL, false);
        }
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        // Runs after OK exists, so an invalid initial name disables OK from the start.
        update();
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // The base class acts only on OK and Cancel, so Skip sets the return code and closes here.
        // value stays null because okPressed never runs.
        if (buttonId == IDialogConstants.IGNORE_ID) {
            applyToAll = applyToAllButton != null && applyToAllButton.getSelection();
            setReturnCode(buttonId);
            close();
        } else {
            super.buttonPressed(buttonId);
        }
    }

    /** The new name's error shows under the choices and keeps OK disabled. */
    private void update() {
        nameText.setEnabled(copyMode == CopyMode.CREATE_NEW_TARGET);
        // Only a new database's name is validated; replacing or adding never shows an error.
        Optional<String> error = copyMode == CopyMode.CREATE_NEW_TARGET ? validator.apply(nameText.getText()) : Optional.empty();
        errorLabel.setText(error.orElse(""));
        errorLabel.getParent().layout();
        Button ok = getButton(IDialogConstants.OK_ID);
        // getButton returns null before the button bar exists.
        if (ok != null) {
            ok.setEnabled(error.isEmpty());
        }
    }

    @Override
    protected void okPressed() {
        // Read before super.okPressed disposes the widgets; the name is stored even when another
        // mode was chosen.
        value = nameText.getText();
        // False when only one database is copied, because the box is never created then.
        applyToAll = applyToAllButton != null && applyToAllButton.getSelection();
        super.okPressed();
    }

    public CopyMode getCopyMode() {
        return copyMode;
    }

    /** The new database's name. */
    public String getValue() {
        return value;
    }

    public boolean isApplyToAll() {
        return applyToAll;
    }
}
