package t3.utils.tree;

/**
 * A stored JavaScript function (system.js).
 */
public class FunctionNode extends SelectableNode {

    /**
     * A non-placeholder joins a loaded parent folder on construction.
     */
    public FunctionNode(String name, TreeNode parent, boolean placeholder) {
        super(name, parent, placeholder);
    }

}
