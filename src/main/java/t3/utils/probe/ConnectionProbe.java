package t3.utils.probe;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;

import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionManager;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.settings.AppSettings;

/**
 * Checks, before a job runs, that a saved connection can be opened: the probe gives the open connection, or null
 * once the user has been told why it can't be had.
 */
public class ConnectionProbe {

    private final AppSettings settings;

    public ConnectionProbe(final AppSettings settings) {
        this.settings = settings;
    }

    /**
     * The connection is opened here, before returning; the supplier only hands back that result,
     * or null after the user has seen an error dialog.
     */
    public Supplier<Connection> probe(final Shell shell, final ConnectionEntry entry) {
        if (entry == null) {
            MessageDialogs.showError(shell, "Connection", "The connection is no longer saved.");
            return () -> null;
        }
        try {
            // get() blocks the calling thread until opening ends; any failure, including
            // interruption, goes to the catch below.
            final Connection connection = ConnectionManager.getInstance().openConnection(entry).get();
            return () -> connection;
        } catch (final Exception e) {
            MessageDialogs.showError(shell, "Connection", "Could not connect to " + entry.getName(), e);
            return () -> null;
        }
    }
}
