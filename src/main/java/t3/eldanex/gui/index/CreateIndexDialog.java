/*
 * Collects an index definition for one database in a modal JFace dialog. createDialogArea fills a
 * two-column form whose collection list comes from the connection. okPressed parses the JSON
 * fields and checks the input, and closes the dialog only when both steps pass. Callers read the
 * results through the getters after the dialog returns. Until OK succeeds, the getters return null
 * or false.
 */
package t3.eldanex.gui.index;

import java.util.List;

import org.bson.Document;
import org.bson.json.JsonParseException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.connman.Connection;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Asks for an index to create in a database: the collection it indexes ({@link #getName()}), its
 * keys, unique, sparse, built in the background, further options and a collation (JSON documents;
 * the options may name the index).
 */
public class CreateIndexDialog extends Dialog {

    /**
     * Used once, to list the database's collections when the form is built.
     */
    private final Connection connection;
    private final String databaseName;
    private Combo collection;
    private Text keysText;
    private Text optionsText;
    private Text collationText;
    private Button uniqueButton;
    private Button sparseButton;
    private Button backgroundButton;
    /**
     * The trimmed collection name, set only by a successful OK despite the getter's name.
     */
    private String name;
    private Document keys;
    private Document options;
    /**
     * Null when no collation was given, unlike keys and options, which fall back to empty
     * documents.
     */
    private Document collation;
    private boolean unique;
    private boolean sparse;
    private boolean background;

    public CreateIndexDialog(final Shell shell, final Connection connection, final String databaseName) {
        super(shell);
        this.connection = connection;
        this.databaseName = databaseName;
    }

    @Override
    protected void configureShell(final Shell shell) {
        super.configureShell(shell);
        shell.setText("Create Index in " + databaseName);
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        new Label(area, SWT.NONE).setText("Collection:");
        collection = new Combo(area, SWT.DROP_DOWN);
        collection.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // A null list leaves the combo empty, and since it is a drop-down the user can still type
        // any collection name.
        final List<String> names = connection.getCollectionNames(databaseName, false);
        if (names != null) {
            collection.setItems(names.toArray(new String[0]));
        }
        keysText = text(area, "Keys:", "{ \"field\": 1 }");
        uniqueButton = check(area, "Unique");
        sparseButton = check(area, "Sparse");
        backgroundButton = check(area, "Build in the background");
        optionsText = text(area, "Options:", "{ \"name\": \"...\", \"expireAfterSeconds\": 3600 }");
        collationText = text(area, "Collation:", "{ \"locale\": \"en\" }");
        return area;
    }

    /**
     * Adds a label and a text field across one row of the two-column grid, with the hint shown
     * while the field is empty.
     */
    private static Text text(final Composite parent, final String label, final String hint) {
        new Label(parent, SWT.NONE).setText(label);
        final Text text = new Text(parent, SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        text.setMessage(hint);
        return text;
    }

    private static Button check(final Composite parent, final String label) {
        // The empty label fills the first column so the check box lines up under the text fields.
        new Label(parent, SWT.NONE);
        final Button button = new Button(parent, SWT.CHECK);
        button.setText(label);
        return button;
    }

    /** Takes the input only with a collection, keys and JSON documents where given. */
    @Override
    protected void okPressed() {
        try {
            // A blank keys field becomes an empty document, which the check below then rejects.
            keys = keysText.getText().isBlank() ? new Document() : Document.parse(keysText.getText());
            options = optionsText.getText().isBlank() ? new Document() : Document.parse(optionsText.getText());
            // Parsing happens before the collection check, so malformed JSON is reported even when
            // the collection is also missing.
            collation = collationText.getText().isBlank() ? null : Document.parse(collationText.getText());
        } catch (final JsonParseException | IllegalArgumentException e) {
            MessageDialogs.showError(getShell(), "Create Index", "Keys, options and collation must be JSON documents", e);
            // Returning without calling super keeps the dialog open with the user's input intact.
            return;
        }
        // For example, keys "{ }" parse to an empty document and are refused just like blank keys.
        if (collection.getText().isBlank() || keys.isEmpty()) {
            MessageDialogs.showError(getShell(), "Create Index", "Please give the collection and the keys.");
            return;
        }
        // Surrounding spaces are dropped, so " orders " becomes "orders".
        name = collection.getText().trim();
        unique = uniqueButton.getSelection();
        sparse = sparseButton.getSelection();
        background = backgroundButton.getSelection();
        // Called only after every value is stored; it closes the dialog with the OK return code.
        super.okPressed();
    }

    /** The collection to index. */
    public String getName() {
        return name;
    }

    public Document getKeys() {
        return keys;
    }

    public Document getOptions() {
        return options;
    }

    public Document getCollation() {
        return collation;
    }

    public boolean isUnique() {
        return unique;
    }

    public boolean isSparse() {
        return sparse;
    }

    public boolean isBackground() {
        return background;
    }
}
