package t3.utils.connman;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import t3.sqlnosql.connection.SqlConnection;
import t3.sqlnosql.connection.SqlConnectionDetails;
import t3.utils.connman.store.ConnectionStore;

/**
 * Opens and closes connections. The open connections are shared by every manager; the saved ones
 * are in the {@link ConnectionStore}.
 */
public class ConnectionManager {

    /**
     * Static, so every manager, including ShellConnectionManager ones, sees one list.
     * Copy-on-write lets readers iterate without a lock; open locks the list to check and add in
     * one step.
     */
    private static final List<Connection> OPEN = new CopyOnWriteArrayList<>();

    private static ConnectionManager instance;

    /**
     * Made once, lazily; the lock keeps two threads from each making one.
     */
    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    /** The shell that the manager's dialogs open on. */
    protected Shell getShell() {
        return Display.getDefault().getActiveShell();
    }

    public ConnectionStore getRegistry() {
        return ConnectionStore.getInstance();
    }

    /** The open connections, in the order they were opened. */
    public List<Connection> getConnections() {
        // A copy, so later opens and closes do not change the list the caller holds.
        return new ArrayList<>(OPEN);
    }

    public ConnectionEntry findConnection(UUID id) {
        return getRegistry().getEntry(id);
    }

    /** The open connection of the saved connection with this id, or null. */
    public Connection getConnection(UUID id) {
        // Matches on the saved entry's id; if several match, the earliest opened wins.
        return OPEN.stream().filter(c -> c.getId().equals(id)).findFirst().orElse(null);
    }

    /**
     * Shows the connection manager's dialog, where the user creates, edits and picks a saved
     * connection, and opens the picked one.
     *
     * @param showErrors whether a failed connect is shown in a message box
     * @return the opened connection, or null when the user cancelled or the connect failed
     */
    public Connection connect(boolean showErrors) {
        ConnectionManagerDialog dialog = new ConnectionManagerDialog(getShell(), getRegistry());
        // Cancel, and Connect with no row selected, both give null.
        if (dialog.open() != Window.OK || dialog.getSelected() == null) {
            return null;
        }
        // the one already open is given, as openConnection does (a second one would be a second node of the tree)
        Connection open = getConnection(dialog.getSelected().getId());
        return open != null ? open : open(dialog.getSelected(), showErrors, ConnectionOrigin.CONNECTION_MANAGER);
    }

    /**
     * Opens a saved connection and puts it first in the recent list.
     *
     * @return the connection, or null when it failed
     */
    public Connection open(ConnectionDescriptor descriptor, boolean showErrors, ConnectionOrigin origin) {
        // Only a ConnectionEntry is accepted; any other descriptor kind throws ClassCastException.
        ConnectionEntry entry = (ConnectionEntry) descriptor;
        try {
            Connection connection = open(entry);
            Logger.info("Opened connection {} from {}", entry.getName(), origin);
            return connection;
        } catch (ConnectionException e) {
            // Only ConnectionException is caught here; other exceptions reach the caller.
            Logger.warn(e, "Connect failed");
            if (showErrors) {
                MessageDialog.openError(getShell(), "Connect", e.getMessage());
            }
            return null;
        }
    }

    /** Opens a saved connection; when it is open already (two restored tabs open it at once), that one is given. */
    public Connection open(ConnectionEntry entry) throws ConnectionException {
        // Connects outside the lock, so a slow server does not hold up other opens. The call that
        // loses a race closes its own connection below.
        Connection connection = new Connection(entry);
        synchronized (OPEN) {
            Connection open = getConnection(entry.getId());
            if (open != null) {
                connection.close();
                return open;
            }
            OPEN.add(connection);
        }
        // An entry not in the store, such as a forDirectConnection copy with its fresh id, is
        // opened but not added to the recent list.
        if (getRegistry().getEntry(entry.getId()) != null) {
            try {
                getRegistry().markUsed(entry.getId());
            } catch (IOException e) {
                // The connection is still returned; only the recent list goes unsaved.
                Logger.error(e, "Failed to save the recent connections");
            }
        }
        return connection;
    }

    /** Opens a saved connection in the background (the one already open is given at once). */
    public ListenableFuture<Connection> openConnection(ConnectionEntry entry) {
        SettableFuture<Connection> future = SettableFuture.create();
        // This check is only a shortcut. open checks again under the lock, so two racing calls
        // still end with one connection.
        Connection open = getConnection(entry.getId());
        if (open != null) {
            future.set(open);
            return future;
        }
        // Any Exception, not only ConnectionException, fails the future.
        Thread thread = new Thread(() -> {
            try {
                future.set(open(entry));
            } catch (Exception e) {
                future.setException(e);
            }
        }, "Connect " + entry.getName());
        // A daemon thread, so a connect still waiting does not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
        return future;
    }

    /**
     * Opens a SQL connection in the background; the future fails with the driver's error when it
     * can't be opened, and the request hears of the outcome.
     */
    public ListenableFuture<SqlConnection> connect(SqlConnectionDetails details, ConnectOperation operation, ConnectionRequest request) {
        SettableFuture<SqlConnection> future = SettableFuture.create();
        Thread thread = new Thread(() -> {
            // the request hears of the outcome before the future's waiters do
            SqlConnection connection;
            try {
                connection = new SqlConnection(details);
            } catch (Exception e) {
                // finish runs on this background thread, so a listener that touches widgets must
                // hand its work to the display thread.
                request.finish(e);
                future.setException(e);
                return;
            }
            request.finish(null);
            future.set(connection);
        }, "SQL connect " + details.getName());
        thread.setDaemon(true);
        thread.start();
        return future;
    }

    /**
     * Lets the user pick a saved SQL connection (the source of a SQL import or the target of a
     * migration) and opens it; one that can't be opened shows the driver's message.
     *
     * @return the open connection, or null when none was picked or it failed
     */
    public SqlConnection chooseSqlConnection(ExportTarget purpose) {
        List<SqlConnectionDetails> saved = SqlConnectionManager.getInstance().getConnections();
        // A one-element array, because the listeners can only read effectively final locals but
        // must change the selection.
        int[] chosen = {-1};
        Dialog dialog = new Dialog(getShell()) {
            @Override
            protected Control createDialogArea(Composite parent) {
                Composite area = (Composite) super.createDialogArea(parent);
                getShell().setText(purpose == ExportTarget.SQL_IMPORT ? "Choose the source SQL connection" : "Choose the target SQL connection");
                org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
                list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
                saved.forEach(details -> list.add(details.describe(true)));
                list.addListener(SWT.Selection, event -> chosen[0] = list.getSelectionIndex());
                // the saved connections are made, changed and deleted here, each through the form
                Composite buttons = new Composite(area, SWT.NONE);
                buttons.setLayout(new RowLayout());
                Runnable reload = () -> {
                    saved.clear();
                    saved.addAll(SqlConnectionManager.getInstance().getConnections());
                    list.removeAll();
                    saved.forEach(details -> list.add(details.describe(true)));
                    // Indices shift after a reload, so the selection is cleared rather than left
                    // pointing at another row.
                    chosen[0] = -1;
                };
                button(buttons, "New...", () -> edit(null, reload));
                button(buttons, "Edit...", () -> {
                    if (chosen[0] >= 0) {
                        edit(saved.get(chosen[0]), reload);
                    }
                });
                button(buttons, "Delete", () -> {
                    if (chosen[0] >= 0 && MessageDialog.openConfirm(getShell(), "Delete SQL connection",
                            "Delete the SQL connection " + saved.get(chosen[0]).getName() + "?")) {
                        try {
                            SqlConnectionManager.getInstance().delete(saved.get(chosen[0]).getId());
                        } catch (IOException e) {
                            MessageDialog.openError(getShell(), "Failed to delete the SQL connection", e.getMessage());
                        }
                        // Reloads even when the delete failed, so the list shows what the store
                        // holds.
                        reload.run();
                    }
                });
                return area;
            }

            private void button(Composite parent, String text, Runnable action) {
                Button button = new Button(parent, SWT.PUSH);
                button.setText(text);
                button.addListener(SWT.Selection, event -> action.run());
            }

            private void edit(SqlConnectionDetails details, Runnable reload) {
                SqlConnectionDialog form = new SqlConnectionDialog(getShell(), details);
                if (form.open() == Window.OK) {
                    try {
                        SqlConnectionManager.getInstance().save(form.getResult());
                    } catch (IOException e) {
                        MessageDialog.openError(getShell(), "Failed to save the SQL connection", e.getMessage());
                    }
                    reload.run();
                }
            }
        };
        if (dialog.open() != Window.OK || chosen[0] < 0) {
            return null;
        }
        try {
            // Connects on the calling thread after the dialog has closed. Any failure shows the
            // driver's message and gives null.
            return new SqlConnection(saved.get(chosen[0]));
        } catch (Exception e) {
            Logger.warn(e, "Connect failed");
            MessageDialog.openError(getShell(), "Failed to open SQL connection", e.getMessage());
            return null;
        }
    }

    /** Logs why a connection request failed. */
    public void onResult(ConnectionRequest request) {
        // Success is not logged; a null error means the connect worked.
        if (request.getError() != null) {
            Logger.warn(request.getError(), "Connect failed: {}", request.getTarget());
        }
    }

    public void disconnect(Connection connection) {
        // Closes only a connection that was in the list, so a second disconnect does nothing.
        if (OPEN.remove(connection)) {
            connection.close();
        }
    }

    public List<ConnectionDescriptor> getRecentConnections() {
        return new ArrayList<>(getRegistry().getRecentConnections());
    }

}
