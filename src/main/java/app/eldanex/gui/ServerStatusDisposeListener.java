package app.eldanex.gui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.model.ServerHost;

/**
 * Closes the connection a server screen (server info, status, charts) made to one server of the
 * cluster when the screen closes. Without a target, or when it fell back to the selected
 * connection, nothing is closed.
 */
class ServerStatusDisposeListener implements DisposeListener {

    final AppContext owner;
    final Connection connection;
    final ServerHost target;

    ServerStatusDisposeListener(AppContext owner, Connection connection, ServerHost target) {
        this.owner = owner;
        this.connection = connection;
        this.target = target;
    }

    @Override
    public void widgetDisposed(DisposeEvent event) {
        // Closed only when there is a target and the connection is not one the manager holds. A
        // fallback to a managed connection stays open.
        if (target != null && connection != null && !ConnectionManager.getInstance().getConnections().contains(connection)) {
            connection.close();
        }
    }
}
