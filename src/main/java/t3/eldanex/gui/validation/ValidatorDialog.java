/*
 * Shows a Validation as a multi-line JSON field and two read-only combos, and replaces it with the
 * user's entries on OK. Callers set the collection name and the validation before open, since the
 * title and the initial field values come from them. After OK getValidation gives a new Validation
 * built from the fields; after cancel it gives the one that was set.
 */
package t3.eldanex.gui.validation;

import java.util.List;

import org.bson.Document;
import org.bson.json.JsonParseException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.connman.Connection;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.swt.UiUtils;

/**
 * Edits a collection's validator (as JSON), its validation level and action.
 */
public class ValidatorDialog extends Dialog {

    /**
     * The index of each value is its position in its combo.
     */
    private static final List<String> LEVELS = List.of("off", "strict", "moderate");
    private static final List<String> ACTIONS = List.of("error", "warn");

    private final Connection connection;
    private final String databaseName;
    private String collectionName;
    /**
     * Holds the input before OK and the result after it.
     */
    private Validation validation;
    private Text validator;
    private Combo level;
    private Combo action;

    public ValidatorDialog(final Shell shell, final Connection connection, final String databaseName) {
        super(shell);
        this.connection = connection;
        this.databaseName = databaseName;
    }

    public void setCollectionName(final String collectionName) {
        this.collectionName = collectionName;
    }

    public void setValidation(final Validation validation) {
        this.validation = validation;
    }

    /** The validation as the user left it (after OK). */
    public Validation getValidation() {
        return validation;
    }

    @Override
    protected void configureShell(final Shell shell) {
        super.configureShell(shell);
        shell.setText("Validator of " + databaseName + "." + collectionName + " (" + connection.getDisplayName() + ")");
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        new Label(area, SWT.NONE).setText("Validator:");
        validator = new Text(area, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
        final GridData size = new GridData(SWT.FILL, SWT.FILL, true, true);
        size.widthHint = UiUtils.scale(450);
        size.heightHint = UiUtils.scale(200);
        validator.setLayoutData(size);
        // Reads the set validation, so setValidation must come first.
        level = combo(area, "Validation level:", LEVELS, validation.validationLevel);
        action = combo(area, "Validation action:", ACTIONS, validation.validationAction);
        validator.setText(validation.validator.toJson());
        return area;
    }

    private static Combo combo(final Composite parent, final String label, final List<String> items, final String selected) {
        new Label(parent, SWT.NONE).setText(label);
        final Combo combo = new Combo(parent, SWT.READ_ONLY);
        combo.setItems(items.toArray(new String[0]));
        // A value not in the list gives indexOf -1, which becomes 0: an unknown level shows as
        // "off", an unknown action as "error".
        combo.select(Math.max(0, items.indexOf(selected)));
        return combo;
    }

    /** Takes the validator only if it is a JSON document. */
    @Override
    protected void okPressed() {
        try {
            // A blank field stands for an empty validator document; the combos are read-only, so
            // their text is always one of the listed values.
            validation = new Validation(validator.getText().isBlank() ? new Document() : Document.parse(validator.getText()), level.getText(), action.getText());
        } catch (final JsonParseException | IllegalArgumentException e) {
            MessageDialogs.showError(getShell(), "Validator", "The validator is not a JSON document", e);
            // Returning before super.okPressed keeps the dialog open with the text as typed, and
            // the validation unchanged.
            return;
        }
        super.okPressed();
    }
}
