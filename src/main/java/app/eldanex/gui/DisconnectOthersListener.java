/*
 * Keeps the connections behind the tree's selected nodes open and disconnects every other
 * connection the manager lists. It then rebuilds the tree and reapplies the earlier selection.
 */
package app.eldanex.gui;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.Connection;
import t3.utils.tree.TreeNode;

/**
 * Listens to a "Disconnect Others" pressed event for the active connection
 * panel.
 */
class DisconnectOthersListener extends SelectionAdapter {

    final ConnectionTreePanel panel;

    DisconnectOthersListener(ConnectionTreePanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        List<Connection> connections = AppContext
            .getInstance()
            .getConnectionManager()
            .getConnections();
        List<TreeNode> selectedNodes = panel
            .treeViewer
            .getStructuredSelection()
            .toList();
        // Kept as a set for the membership checks in the loop below.
        Set<Connection> selectedConnections = selectedNodes.stream()
            .map(TreeNode::getConnection)
            .collect(Collectors.toSet());
        for (Connection conn : connections) {
            if (!selectedConnections.contains(conn)) {
                AppContext
                    .getInstance()
                    .getConnectionManager()
                    .disconnect(conn);
            }
        }
        // A null selection first resets the tool bar. The kept nodes are then reselected, and
        // onSelectionChanged recomputes the tool bar items and hands the selection to the panel's
        // consumer.
        panel.updateView(true, null);
        panel.treeViewer.setSelection(new StructuredSelection(selectedNodes));
        panel.onSelectionChanged();
    }

}
