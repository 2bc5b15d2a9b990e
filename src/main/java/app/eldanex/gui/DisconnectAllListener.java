/*
 * Disconnects each connection the connection manager lists, one by one, then rebuilds the panel's
 * tree with no selection.
 */
package app.eldanex.gui;

import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.Connection;

/**
 * Listens to a "Disconnect All" pressed event for the active connection panel.
 */
class DisconnectAllListener extends SelectionAdapter {

    final ConnectionTreePanel panel;

    DisconnectAllListener(ConnectionTreePanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        List<Connection> connections = AppContext
            .getInstance()
            .getConnectionManager()
            .getConnections();
        for (Connection conn : connections) {
            AppContext
                .getInstance()
                .getConnectionManager()
                .disconnect(conn);
        }
        // A null selection leaves Disconnect and Disconnect others disabled, and Disconnect all is
        // enabled only if any connection remains listed.
        panel.updateView(true, null);
    }

}
