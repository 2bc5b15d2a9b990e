/*
 * Builds a two-column form of labels and fields filled from one ConnectionEntry, and on OK parses
 * the fields, writes them back into that same entry and asks the ConnectionStore to save it.
 * createDialogArea must run before okPressed, because okPressed reads the widgets it creates. Port
 * parsing and the name check come before any setter is called, so a bad port or an empty name
 * leaves the entry as it was. A store refusal comes after the setters have run. Every error keeps
 * the dialog open with the message in its title area.
 */
package t3.utils.connman;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.connman.model.ServerHost;
import t3.utils.connman.store.ConnectionStore;

/**
 * Creates or edits a saved connection: name, type, hosts ("host:port", comma-separated),
 * replica set or seed list name, authentication, TLS and SSH tunnel. OK saves it to the store.
 */
public class ConnectionEditDialog extends TitleAreaDialog {

    private final ConnectionStore store;
    /**
     * The entry is edited in place: okPressed writes the form into this object itself before
     * saving it.
     */
    private final ConnectionEntry entry;
    private Text name;
    private Combo type;
    private Text hosts;
    private Text setName;
    private Combo auth;
    private Text username;
    private Text password;
    private Text authDatabase;
    private Button tls;
    private Text sshHost;
    private Text sshUser;
    private Text sshPassword;
    private Text sshKeyFile;

    public ConnectionEditDialog(Shell parent, ConnectionStore store, ConnectionEntry entry) {
        super(parent);
        this.store = store;
        this.entry = entry;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        setTitle("Connection");
        Composite form = new Composite(area, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(form);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(form);
        name = text(form, "Name:", entry.getName(), SWT.BORDER);
        type = combo(form, "Type:", ConnectionEntry.Type.values(), entry.getConnectionType());
        // An entry without hosts shows the local default; otherwise each host is rendered as
        // host:port and joined with commas, e.g. two hosts give "a:27017,b:27018".
        hosts = text(form, "Hosts:", entry.getHosts().isEmpty() ? "localhost:27017"
            : String.join(",", entry.getHosts().stream().map(ServerHost::toHostString).toArray(String[]::new)), SWT.BORDER);
        // One field serves two names: a DNS seed list entry shows its seed list name, any other
        // type its replica set name; okPressed writes the text back to the one that matches the
        // type chosen then.
        setName = text(form, "Replica set / seed list:", entry.getConnectionType().isDNSSeedlist() ? entry.getDnsSeedlistName() : entry.getReplicaSetName(), SWT.BORDER);
        auth = combo(form, "Authentication:", ConnectionEntry.AuthMethod.values(), entry.getAuthenticationMethod());
        username = text(form, "User name:", entry.getUsername(), SWT.BORDER);
        password = text(form, "Password:", entry.hasPassword() ? entry.getPassword().getPlainText() : "", SWT.BORDER | SWT.PASSWORD);
        authDatabase = text(form, "Authentication DB:", entry.getAuthenticationDatabase(), SWT.BORDER);
        // An empty label takes the left column so the checkbox lines up with the fields.
        new Label(form, SWT.NONE);
        tls = new Button(form, SWT.CHECK);
        tls.setText("Use TLS");
        tls.setSelection(entry.isSslEnabled());
        // An empty SSH host field stands for no tunnel; okPressed turns it back into a null host,
        // which setSsh reads as SSH off.
        sshHost = text(form, "SSH host (empty: none):", entry.isSshEnabled() ? entry.getSshHost().toHostString() : "", SWT.BORDER);
        sshUser = text(form, "SSH user:", entry.getSshUsername(), SWT.BORDER);
        sshPassword = text(form, "SSH password:", entry.getSshPassword() != null ? entry.getSshPassword().getPlainText() : "", SWT.BORDER | SWT.PASSWORD);
        sshKeyFile = text(form, "SSH key file:", entry.getSshKeyFile(), SWT.BORDER);
        return area;
    }

    /**
     * Adds one label-and-field row to the two-column grid; the field grows sideways from a
     * 300-pixel width hint. The value must not be null, since SWT's Text.setText rejects null.
     */
    private static Text text(Composite parent, String label, String value, int style) {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, style);
        text.setText(value);
        GridDataFactory.fillDefaults().grab(true, false).hint(300, SWT.DEFAULT).applyTo(text);
        return text;
    }

    /**
     * Lists the constants by name in declaration order and selects the current one by ordinal, so
     * combo index i is values()[i]; okPressed depends on that to map the selection back.
     */
    private static Combo combo(Composite parent, String label, Enum<?>[] values, Enum<?> value) {
        new Label(parent, SWT.NONE).setText(label);
        Combo combo = new Combo(parent, SWT.READ_ONLY);
        for (Enum<?> v : values) {
            combo.add(v.name());
        }
        combo.select(value.ordinal());
        return combo;
    }

    /**
     * Splits at colons and trims first, so " db1:27018 " gives db1 with port 27018 and "db1" with
     * default 27017 gives db1:27017. A non-numeric port throws NumberFormatException.
     */
    private static ServerHost host(String text, int defaultPort) {
        String[] parts = text.trim().split(":");
        return new ServerHost(parts[0], parts.length > 1 ? Integer.parseInt(parts[1]) : defaultPort);
    }

    @Override
    protected void okPressed() {
        List<ServerHost> list = new ArrayList<>();
        ServerHost ssh;
        try {
            // Each comma-separated piece becomes one host, with port 27017 when none is given.
            for (String host : hosts.getText().split(",")) {
                list.add(host(host, 27017));
            }
            // A blank SSH host yields null, meaning no tunnel; otherwise the port defaults to 22.
            ssh = sshHost.getText().trim().isEmpty() ? null : host(sshHost.getText(), 22);
        } catch (NumberFormatException e) {
            setErrorMessage("A port must be a number: " + e.getMessage());
            return;
        }
        // the store refuses a nameless entry: refused before the edits go into its live entry (Cancel then keeps it as saved)
        if (name.getText().trim().isEmpty()) {
            setErrorMessage("A connection needs a name.");
            return;
        }
        entry.setName(name.getText().trim());
        // The index maps straight back to the constant because combo() listed values() in order.
        entry.setConnectionType(ConnectionEntry.Type.values()[type.getSelectionIndex()]);
        entry.setHosts(list);
        // The type just set decides which name the shared field fills; the other name keeps its
        // earlier value.
        if (entry.getConnectionType().isDNSSeedlist()) {
            entry.setDnsSeedlistName(setName.getText().trim());
        } else {
            entry.setReplicaSetName(setName.getText().trim());
        }
        entry.setAuthenticationMethod(ConnectionEntry.AuthMethod.values()[auth.getSelectionIndex()]);
        entry.setUsername(username.getText());
        // An empty field is saved as no password (null) rather than an empty one; the SSH password
        // below follows the same rule.
        entry.setPassword(password.getText().isEmpty() ? null : password.getText());
        entry.setAuthenticationDatabase(authDatabase.getText().trim());
        entry.setSslEnabled(tls.getSelection());
        entry.setSsh(ssh, sshUser.getText().trim(), sshPassword.getText().isEmpty() ? null : sshPassword.getText(), sshKeyFile.getText().trim());
        try {
            // The store may refuse the entry with IllegalArgumentException or fail to write it
            // with IOException. Either way the dialog stays open and shows the message, and the
            // entry already holds the edits.
            store.save(entry);
        } catch (IllegalArgumentException | IOException e) {
            setErrorMessage(e.getMessage());
            return;
        }
        // The dialog closes with OK only after a successful save.
        super.okPressed();
    }

}
