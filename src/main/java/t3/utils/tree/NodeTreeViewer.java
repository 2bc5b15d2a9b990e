package t3.utils.tree;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Tree;

/**
 * The JFace tree viewer of tree nodes.
 */
public class NodeTreeViewer extends TreeViewer {

    /**
     * Wraps an existing SWT tree instead of creating its own widget.
     */
    public NodeTreeViewer(Tree tree) {
        super(tree);
    }

}
