/*
 * An SWT composite with a label for the current connection and a Choose... button. The button asks
 * ConnectionManager for a connection and passes it to setConnection. setConnection updates the
 * field and the label, and calls onChange only for a non-null connection.
 */
package t3.utils.export.collectionimport;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;

/**
 * Shows the MongoDB connection a job reads from and lets the user choose (and open) another one.
 */
public class ConnectionSource extends Composite {

    private final Consumer<Connection> onChange;
    private final Label name;
    private Connection connection;

    public ConnectionSource(Composite parent, Consumer<Connection> onChange) {
        super(parent, SWT.NONE);
        this.onChange = onChange;
        setLayout(new GridLayout(2, false));
        name = new Label(this, SWT.NONE);
        name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Button choose = new Button(this, SWT.PUSH);
        choose.setText("Choose...");
        choose.addListener(SWT.Selection, e -> {
            // A null result leaves the current connection unchanged and sends no notification.
            Connection chosen = ConnectionManager.getInstance().connect(true);
            if (chosen != null) {
                setConnection(chosen);
            }
        });
        // Starts with no connection; because the value is null, onChange is not called during
        // construction.
        setConnection(null);
    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
        name.setText(connection == null ? "No MongoDB connection" : connection.getConnectionEntry().getName());
        // Relayout so the label resizes to fit its new text.
        layout(true);
        // Clearing the connection to null never notifies the callback.
        if (connection != null) {
            onChange.accept(connection);
        }
    }
}
