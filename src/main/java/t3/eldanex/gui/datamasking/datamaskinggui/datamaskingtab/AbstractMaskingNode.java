package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Common base of field nodes ({@link MaskingNode}) and virtual nodes ({@link VirtualNode}) of the masking tree.
 */
public abstract class AbstractMaskingNode {
    protected AbstractMaskingNode parent;
    protected final List<AbstractMaskingNode> children = new ArrayList<>();

    abstract boolean isRootOfModel();
    abstract boolean isVirtual();
    abstract AbstractMaskingNode getFieldParent();

    AbstractMaskingNode getParent() {
        return parent;
    }
    abstract AbstractMaskingNode reparent(AbstractMaskingNode parent);

    abstract void addChild(MaskingNode child);
    abstract List getChildren();

    /**
     * Serializes this node, including its children.
     * @return map containing serialized masking node
     */
    abstract Map toMap();

    /**
     * @return true if this has at least one child; false otherwise
     */
    abstract boolean hasChildren();

    /**
     * Sets the ignore children flag of every child of this node to the specified state.
     * @param ignoreChildren
     */
    void setIgnoreChildren(boolean ignoreChildren) {
        // Default for nodes without own flags, such as virtual groups: passes the state on to
        // every child.
        getChildren().forEach(child -> {
            ((AbstractMaskingNode) child).setIgnoreChildren( ignoreChildren );
        });
    }

    /**
     * Sets the ignore indices flag of every child of this node to the specified state.
     * @param ignoreIndices
     */
    void setIgnoreIndices(boolean ignoreIndices) {
        getChildren().forEach(child -> {
            ((AbstractMaskingNode) child).setIgnoreIndices( ignoreIndices );
        });
    }
}
