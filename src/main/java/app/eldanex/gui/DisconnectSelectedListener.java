/*
 * Disconnects the connections behind the tree's selected nodes, then rebuilds the panel's tree
 * with nothing selected.
 */
package app.eldanex.gui;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.Connection;
import t3.utils.tree.TreeNode;

/**
 * Listens to a "Disconnect" pressed event for the active connection panel.
 */
class DisconnectSelectedListener extends SelectionAdapter {

    final ConnectionTreePanel panel;

    DisconnectSelectedListener(ConnectionTreePanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // otherConnections holds the connections of the selected nodes, as a set, so a connection
        // reached through several nodes is disconnected only once.
        Set<Connection> otherConnections = ((List<TreeNode>) panel
            .treeViewer
            .getStructuredSelection()
            .toList()).stream()
            .map(TreeNode::getConnection)
            .collect(Collectors.toSet());
        for (Connection conn : otherConnections) {
            AppContext
                .getInstance()
                .getConnectionManager()
                .disconnect(conn);
        }
        // With a null selection, Disconnect and Disconnect others end up disabled.
        panel.updateView(true, null);
    }

}
