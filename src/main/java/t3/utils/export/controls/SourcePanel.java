/*
 * A label and two buttons showing the SQL connection an import reads from. The buttons only
 * forward to the Listener given at construction. The owner reports the outcome by calling
 * showConnection or showNoConnection.
 */
package t3.utils.export.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.sqlnosql.connection.SqlConnectionDetails;

/**
 * The SQL connection an import reads from, with buttons to choose another and to disconnect.
 */
public class SourcePanel extends Composite {

    /** What the panel's buttons ask for. */
    public interface Listener {
        void chooseConnection();

        void disconnect();
    }

    private final Label name;
    private final Button disconnect;

    public SourcePanel(Composite parent, Listener listener) {
        super(parent, SWT.NONE);
        // Three columns put the label, Choose and Disconnect on one line; only the label grabs
        // extra width.
        setLayout(new GridLayout(3, false));
        name = new Label(this, SWT.NONE);
        name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Button choose = new Button(this, SWT.PUSH);
        choose.setText("Choose...");
        choose.addListener(SWT.Selection, e -> listener.chooseConnection());
        disconnect = new Button(this, SWT.PUSH);
        disconnect.setText("Disconnect");
        disconnect.addListener(SWT.Selection, e -> listener.disconnect());
        // Starts in the no-connection state, so Disconnect is disabled until showConnection is
        // called.
        showNoConnection();
    }

    public void showConnection(SqlConnectionDetails connection) {
        name.setText(connection.describe(true));
        // Disconnect is enabled only while a connection is shown.
        disconnect.setEnabled(true);
        // layout(true) recomputes the label's size, so a longer description is not clipped.
        layout(true);
    }

    public void showNoConnection() {
        name.setText("No SQL connection");
        disconnect.setEnabled(false);
        layout(true);
    }
}
