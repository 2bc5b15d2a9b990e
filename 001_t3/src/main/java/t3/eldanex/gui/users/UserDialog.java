package t3.eldanex.gui.users;

import java.util.ArrayList;
import java.util.List;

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
 * "role@database", separated by commas).
 */
class UserDialog extends Dialog {

    private final String databaseName;
    private Text name;
    private Text password;
    private Text roles;
    private User user;
    private String passwordText;

    UserDialog(final Shell shell, final String databaseName) {
        super(shell);
        this.databaseName = databaseName;
    }

    @Override
    protected void configureShell(final Shell shell) {
        super.configureShell(shell);
        shell.setText("Add User to " + databaseName);
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        name = field(area, "User name:", SWT.BORDER);
        password = field(area, "Password:", SWT.BORDER | SWT.PASSWORD);
        roles = field(area, "Roles:", SWT.BORDER);
        roles.setMessage("read, readWrite@other");
        return area;
    }

    private static Text field(final Composite parent, final String label, final int style) {
        new Label(parent, SWT.NONE).setText(label);
        final Text text = new Text(parent, style);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return text;
    }

    @Override
    protected void okPressed() {
        final List<Document> granted = new ArrayList<>();
        for (final String role : roles.getText().split(",")) {
            if (!role.isBlank()) {
                final String[] parts = role.trim().split("@", 2);
                granted.add(new Document("role", parts[0]).append("db", parts.length > 1 ? parts[1] : databaseName));
            }
        }
        user = new User(name.getText().trim(), databaseName, granted);
        passwordText = password.getText();
        super.okPressed();
    }

    User getUser() {
        return user;
    }

    String getPassword() {
        return passwordText;
    }
}
