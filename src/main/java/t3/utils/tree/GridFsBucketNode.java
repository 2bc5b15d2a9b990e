package t3.utils.tree;

/**
 * A GridFS bucket: the prefix of a .files and a .chunks collection.
 */
public class GridFsBucketNode extends SelectableNode {

    /**
     * The name is the bucket prefix, without .files or .chunks.
     */
    public GridFsBucketNode(String name, TreeNode parent, boolean placeholder) {
        super(name, parent, placeholder);
    }

}
