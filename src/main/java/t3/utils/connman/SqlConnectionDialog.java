/*
 * A form for adding or editing one saved SQL connection: a name, a database kind chosen from
 * SqlFormat, host, port, database, user and password. When it opens on an existing connection, the
 * host, port and database are read back out of the stored JDBC URL with a regular expression. On
 * OK, the fields are put together into a new SqlConnectionDetails, with a URL built by url() for
 * the chosen kind. Changing the kind resets the port to that kind's default port.
 */
package t3.utils.connman;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

import t3.sqlnosql.SqlFormat;
import t3.sqlnosql.connection.SqlConnectionDetails;

/**
 * The form of a saved SQL connection: its name, the database kind, host, port, database, user and
 * password; the JDBC URL is made from them.
 */
public class SqlConnectionDialog extends Dialog {

    private static final Pattern URL = Pattern.compile("//([^:/;]+):(\\d+)(?:/|;databaseName=)([^?;]*)");

    /**
     * Null when the dialog creates a new connection; that choice also decides the title and
     * whether a new id is made.
     */
    private final SqlConnectionDetails edited;
    /**
     * Stays null until OK is pressed.
     */
    private SqlConnectionDetails result;
    private Text name;
    private Combo type;
    private Text host;
    private Text port;
    private Text database;
    private Text user;
    private Text password;

    /** Edits the saved connection, or makes a new one when it is null. */
    public SqlConnectionDialog(Shell parent, SqlConnectionDetails edited) {
        super(parent);
        this.edited = edited;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        getShell().setText(edited == null ? "New SQL connection" : "Edit SQL connection");
        area.setLayout(new GridLayout(2, false));
        name = field(area, "Name:", SWT.BORDER);
        new Label(area, SWT.NONE).setText("Type:");
        type = new Combo(area, SWT.READ_ONLY);
        // The combo entries follow the order of SqlFormat.values(), so a combo index and an enum
        // ordinal mean the same kind.
        for (SqlFormat format : SqlFormat.values()) {
            type.add(format.getDisplayName());
        }
        type.select(0);
        host = field(area, "Host:", SWT.BORDER);
        port = field(area, "Port:", SWT.BORDER);
        database = field(area, "Database:", SWT.BORDER);
        user = field(area, "User:", SWT.BORDER);
        password = field(area, "Password:", SWT.BORDER | SWT.PASSWORD);
        host.setText("localhost");
        port.setText(String.valueOf(defaultPort(SqlFormat.POSTGRESQL)));
        // Every change of kind overwrites the port field, including a port the user typed.
        type.addListener(SWT.Selection, e -> port.setText(String.valueOf(defaultPort(SqlFormat.values()[type.getSelectionIndex()]))));
        if (edited != null) {
            name.setText(edited.getName());
            // Selects by ordinal, which works only because the combo was filled in enum order.
            type.select(edited.getSqlFormat().ordinal());
            Matcher url = URL.matcher(edited.getUri());
            // If the stored URL has no match, the host and port keep their defaults and the
            // database field stays empty.
            if (url.find()) {
                host.setText(url.group(1));
                port.setText(url.group(2));
                database.setText(url.group(3));
            }
            user.setText(edited.getUser() == null ? "" : edited.getUser());
            password.setText(edited.getPassword() == null ? "" : edited.getPassword());
        }
        return area;
    }

    private static Text field(Composite parent, String label, int style) {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, style);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.widthHint = 260;
        text.setLayoutData(data);
        return text;
    }

    @Override
    protected void okPressed() {
        SqlFormat format = SqlFormat.values()[type.getSelectionIndex()];
        // Keeps the edited connection's id, so saving replaces it. An empty name becomes
        // host/database, for example "localhost/app".
        result = new SqlConnectionDetails(edited == null ? UUID.randomUUID() : edited.getId(),
                name.getText().isEmpty() ? host.getText() + "/" + database.getText() : name.getText(), format,
                url(format, host.getText(), port.getText(), database.getText()), user.getText(), password.getText());
        super.okPressed();
    }

    /** The connection the form made, once OK was pressed. */
    public SqlConnectionDetails getResult() {
        return result;
    }

    /**
     * Any kind not listed, PostgreSQL among them, gets 5432.
     */
    static int defaultPort(SqlFormat format) {
        switch (format) {
            case MYSQL:
            case MARIADB:
                return 3306;
            case SQL_SERVER:
                return 1433;
            case ORACLE:
                return 1521;
            case SYBASE:
                return 5000;
            case DB2:
                return 50000;
            default:
                return 5432;
        }
    }

    /** The JDBC URL of the database kind's driver. */
    static String url(SqlFormat format, String host, String port, String database) {
        switch (format) {
            case MYSQL:
                return "jdbc:mysql://" + host + ":" + port + "/" + database;
            case MARIADB:
                return "jdbc:mariadb://" + host + ":" + port + "/" + database;
            case SQL_SERVER:
                return "jdbc:sqlserver://" + host + ":" + port + ";databaseName=" + database;
            case ORACLE:
                return "jdbc:oracle:thin:@//" + host + ":" + port + "/" + database;
            case SYBASE:
                return "jdbc:jtds:sybase://" + host + ":" + port + "/" + database;
            case DB2:
                return "jdbc:db2://" + host + ":" + port + "/" + database;
            default:
                return "jdbc:postgresql://" + host + ":" + port + "/" + database;
        }
    }
}
