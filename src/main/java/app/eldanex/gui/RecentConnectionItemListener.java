package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.analytics.UsageLogger;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionDescriptor;
import t3.utils.connman.ConnectionEntry;
import t3.utils.connman.ConnectionOrigin;

/**
 * Listens to an event where a connection is selected from a drop-down menu
 * showing a list of recently-used connections.
 */
class RecentConnectionItemListener extends SelectionAdapter {

    /**
     * The descriptor that this menu item opens when chosen.
     */
    final ConnectionDescriptor connection;

    final RecentConnectionsDropDownListener parent;

    RecentConnectionItemListener(RecentConnectionsDropDownListener parent, ConnectionDescriptor connection) {
        this.parent = parent;
        this.connection = connection;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        UsageLogger
            .INSTANCE
            .logOpenedConnectionFromToolbarDropDown();
        // The usage event above is logged first, whatever follows. The descriptor's connection that
        // is open already is shown in the tree; otherwise the descriptor is opened, its origin
        // tagged as a recent connection.
        Connection open = parent.owner.getConnectionManager().getConnection(((ConnectionEntry) connection).getId());
        if (open != null) {
            parent.owner.getView().getConnectionTree().updateView(true, open);
        } else {
            parent.owner.getConnectionManager().open(connection, true, ConnectionOrigin.RECENT_CONNECTION);
        }
    }

}
