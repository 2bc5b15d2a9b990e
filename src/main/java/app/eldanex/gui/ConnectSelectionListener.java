/*
 * Handles the tree panel's Connect button. The result of the connection manager's connect is
 * pushed into the panel's tree, which is rebuilt. The tree is then expanded one level at the
 * matching node and scrolled to reveal it.
 */
package app.eldanex.gui;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.Connection;
import t3.utils.tree.ConnectionNode;

/**
 * Listens to a "Connect" button press event.
 */
class ConnectSelectionListener extends SelectionAdapter {

    final ConnectionTreePanel panel;

    ConnectSelectionListener(ConnectionTreePanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Connection hccConn = AppContext
            .getInstance()
            .getConnectionManager()
            .connect(true);
        // On a null result the tree and tool bar stay unchanged.
        if (hccConn == null) {
            return;
        }

        /*
         * Refresh the list of connections in the tree view.
         */
        panel.updateView(true, hccConn);
        // Looked up after updateView, since that call rebuilds items with fresh nodes.
        ConnectionNode selectedConnNode = panel
            .items
            .stream()
            .filter($ -> $.getConnection().equals(hccConn))
            .findFirst()
            .orElse(null);
        if (selectedConnNode != null) {
            panel.treeViewer.expandToLevel(selectedConnNode, 1, true);
            panel.treeViewer.setSelection(new StructuredSelection(selectedConnNode), true);
        }
    }

}
