package t3.eldanex.gui.users;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.auth.model.User;

/**
 * Asks for a new user of the database: name, password and roles ("role" of this database or
 * "role@database", separated by commas); or, for a user to edit, a new password (none keeps it)
 * and the roles.
 */
class UserDialog extends Dialog {

    private final String databaseName;
    private final User edited;
    private Text name;
    private Text password;
    private Text roles;
    private User user;
    private String passwordText;

    UserDialog(final Shell shell, final String databaseName) {
        // No user given: the dialog adds a new one.
        this(shell, databaseName, null);
    }

    /** The dialog of the user to edit, null for a new one. */
    UserDialog(final Shell shell, final String databaseName, final User edited) {
        super(shell);
        this.databaseName = databaseName;
        this.edited = edited;
    }

    @Override
    protected void configureShell(final Shell shell) {
        super.configureShell(shell);
        shell.setText(edited == null ? "Add User to " + databaseName : "Edit User " + edited.getName() + " of " + databaseName);
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        name = field(area, "User name:", SWT.BORDER);
        // SWT.PASSWORD masks the typed text.
        password = field(area, "Password:", SWT.BORDER | SWT.PASSWORD);
        roles = field(area, "Roles:", SWT.BORDER);
        roles.setMessage("read, readWrite@other");
        if (edited != null) {
            name.setText(edited.getName());
            name.setEditable(false);
            // Left empty, the password stays as it is; the hint says so.
            password.setMessage("unchanged");
            roles.setText(rolesText(edited.getRoles()));
        }
        return area;
    }

    /** The roles as the Roles field shows them: "role@database", separated by commas. */
    static String rolesText(final List<Document> roles) {
        // Always with "@db", even for this database: [{role: read, db: shop}] gives "read@shop",
        // which parseRoles reads back unchanged.
        return roles.stream().map(role -> role.getString("role") + "@" + role.getString("db")).collect(Collectors.joining(", "));
    }

    /** The roles the text names ("role" of the database or "role@database", separated by commas) as {role, db}. */
    static List<Document> parseRoles(final String text, final String databaseName) {
        final List<Document> granted = new ArrayList<>();
        // Blank pieces are skipped, so "read,," gives one role and empty text gives none.
        for (final String role : text.split(",")) {
            if (!role.isBlank()) {
                // Only the first @ splits: "a@b@c" is role a of database "b@c". The piece is
                // trimmed as a whole, so "read @ x" keeps the spaces ("read ", " x"). In shop,
                // "read, readWrite@other" gives {read, shop} and {readWrite, other}.
                final String[] parts = role.trim().split("@", 2);
                granted.add(new Document("role", parts[0]).append("db", parts.length > 1 ? parts[1] : databaseName));
            }
        }
        return granted;
    }

    /**
     * A label and a text that fills the second column of a two-column grid. RoleDialog uses it
     * too.
     */
    static Text field(final Composite parent, final String label, final int style) {
        new Label(parent, SWT.NONE).setText(label);
        final Text text = new Text(parent, style);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return text;
    }

    @Override
    protected void okPressed() {
        // The name is trimmed; the password is taken exactly as typed.
        user = new User(name.getText().trim(), databaseName, parseRoles(roles.getText(), databaseName));
        // Copied before super.okPressed() closes the dialog and its widgets are gone; callers read
        // it afterwards.
        passwordText = password.getText();
        super.okPressed();
    }

    /**
     * Null until OK is pressed.
     */
    User getUser() {
        return user;
    }

    /**
     * Null until OK is pressed; empty when the field was left empty.
     */
    String getPassword() {
        return passwordText;
    }
}
