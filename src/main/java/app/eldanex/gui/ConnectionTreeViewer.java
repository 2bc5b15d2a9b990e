package app.eldanex.gui;

import org.eclipse.swt.widgets.Tree;

import t3.utils.tree.NodeTreeViewer;

/**
 * The viewer of the connection tree panel.
 */
class ConnectionTreeViewer extends NodeTreeViewer {

    /**
     * Adds nothing to NodeTreeViewer. The selection style comes from the tree the caller builds.
     */
    ConnectionTreeViewer(Tree tree) {
        super(tree);
    }

}
