/*
 * Collects a pasted licence key plus a first name, last name and email in a JFace dialog.
 * createDialogArea builds the widgets, okPressed copies their text into plain string fields just
 * before the dialog closes, and the getters return those copies afterwards. A cancelled dialog
 * leaves every getter returning an empty string.
 */
package t3.common.lic.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for a licence key and the name and email it is registered to. The values are kept when OK
 * is pressed; the caller checks them.
 */
public class LicenseImportDialog extends Dialog {

    private Text keyText;
    private Text firstNameText;
    private Text lastNameText;
    private Text emailText;

    /**
     * Empty defaults mean each getter returns "" rather than null when the dialog was cancelled or
     * closed without OK.
     */
    private String licenseKey = "";
    private String firstName = "";
    private String lastName = "";
    private String email = "";

    public LicenseImportDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Import License Key");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        // Two columns: the key label and key text span both, while each field puts its label on
        // the left and its text on the right.
        composite.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());

        Label keyLabel = new Label(composite, SWT.NONE);
        keyLabel.setText("Paste your license key, including the --- markers at its start and end:");
        GridDataFactory.fillDefaults().span(2, 1).applyTo(keyLabel);
        keyText = new Text(composite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
        // The hint gives the key area a starting size of 450 by 150 pixels; grabbing both ways
        // lets it take the extra room when the dialog is resized.
        GridDataFactory.fillDefaults().span(2, 1).grab(true, true).hint(450, 150).applyTo(keyText);

        firstNameText = addField(composite, "First Name:");
        lastNameText = addField(composite, "Last Name:");
        emailText = addField(composite, "Email:");
        return composite;
    }

    /**
     * Adds a label in the first column and a single-line text in the second that grows only
     * horizontally.
     */
    private Text addField(Composite parent, String label) {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(text);
        return text;
    }

    @Override
    protected void okPressed() {
        // The key is kept exactly as typed, line breaks included, while the name and email values
        // are trimmed.
        licenseKey = keyText.getText();
        firstName = firstNameText.getText().trim();
        lastName = lastNameText.getText().trim();
        email = emailText.getText().trim();
        // Must come after the reads, because super.okPressed closes the dialog and disposes the
        // Text widgets.
        super.okPressed();
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }
}
