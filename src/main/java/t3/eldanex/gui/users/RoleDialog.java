/*
 * Collects a role's name, inherited roles and privileges in a JFace dialog and builds a Role from
 * them only when OK is pressed with valid input. createDialogArea prefills the fields from the
 * edited role with the name locked, and okPressed parses the privileges JSON and the inherited
 * roles through UserDialog's helpers; getRole returns null until an OK succeeds.
 */
package t3.eldanex.gui.users;

import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.json.JsonParseException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.auth.model.Role;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.swt.UiUtils;

/**
 * Asks for a new role of the database, or the changes to one: its name, the roles it inherits (as
 * the user dialog's roles) and its privileges, a JSON array of {resource: {db, collection}, actions}.
 */
class RoleDialog extends Dialog {

    private final String databaseName;
    private final Role edited;
    private Text name;
    private Text roles;
    private Text privileges;
    /**
     * Set only by a successful okPressed; the caller reads it after open returns.
     */
    private Role role;

    /** The dialog of the role to edit, null for a new one. */
    RoleDialog(final Shell shell, final String databaseName, final Role edited) {
        super(shell);
        this.databaseName = databaseName;
        this.edited = edited;
    }

    @Override
    protected void configureShell(final Shell shell) {
        super.configureShell(shell);
        shell.setText(edited == null ? "Add Role to " + databaseName : "Edit Role " + edited.getName() + " of " + databaseName);
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        name = UserDialog.field(area, "Role name:", SWT.BORDER);
        roles = UserDialog.field(area, "Inherits:", SWT.BORDER);
        roles.setMessage("read, readWrite@other");
        privileges = UserDialog.field(area, "Privileges:", SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        ((GridData) privileges.getLayoutData()).heightHint = privileges.getLineHeight() * 6;
        ((GridData) privileges.getLayoutData()).widthHint = UiUtils.scale(450);
        privileges.setToolTipText("[{resource: {db: \"" + databaseName + "\", collection: \"\"}, actions: [\"find\"]}]");
        if (edited != null) {
            name.setText(edited.getName());
            // An existing role keeps its name; only its inheritance and privileges can change.
            name.setEditable(false);
            roles.setText(UserDialog.rolesText(edited.getRoles()));
            // Joins each privilege's JSON into one array, one entry per line, in the same shape
            // okPressed parses back.
            privileges.setText(edited.getPrivileges().stream().map(Document::toJson).collect(Collectors.joining(",\n", "[", "]")));
        }
        return area;
    }

    @Override
    protected void okPressed() {
        final List<Document> allowed;
        try {
            // The text is wrapped as {privileges: ...} because Document.parse needs an object; a
            // blank field gives no privileges, and an entry that is not a document fails the list
            // cast.
            allowed = privileges.getText().isBlank() ? List.of()
                : Document.parse("{privileges: " + privileges.getText() + "}").getList("privileges", Document.class);
        } catch (final JsonParseException | ClassCastException e) {
            MessageDialogs.showError(getShell(), "Privileges", "Not a JSON array of privileges: " + e.getMessage());
            // Returning without super.okPressed keeps the dialog open with the text as entered.
            return;
        }
        // The name is trimmed, and the role always belongs to the dialog's database.
        role = new Role(name.getText().trim(), databaseName, UserDialog.parseRoles(roles.getText(), databaseName), allowed);
        super.okPressed();
    }

    Role getRole() {
        return role;
    }
}
