package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A group under a field node of the masking tree: its array items or its sub-fields. It has no
 * masking of its own; its owner is the field node it belongs to.
 */
public class VirtualNode extends AbstractMaskingNode {

    private final VirtualType virtualType;

    public VirtualNode(VirtualType virtualType) {
        this.virtualType = virtualType;
    }

    public VirtualType getVirtualType() {
        return virtualType;
    }

    /**
     * The owning field node is kept as this group's parent.
     */
    public void setOwner(MaskingNode owner) {
        this.parent = owner;
    }

    @Override
    boolean isRootOfModel() {
        return false;
    }

    @Override
    boolean isVirtual() {
        return true;
    }

    /**
     * The parent is the owning field node itself, so it is returned directly.
     */
    @Override
    AbstractMaskingNode getFieldParent() {
        return parent;
    }

    @Override
    AbstractMaskingNode reparent(AbstractMaskingNode parent) {
        this.parent = parent;
        return this;
    }

    @Override
    public synchronized void addChild(MaskingNode child) {
        children.add(child);
    }

    public synchronized void insertChild(int index, MaskingNode child) {
        children.add(index, child);
    }

    @Override
    public synchronized List getChildren() {
        return new ArrayList(children);
    }

    @Override
    boolean hasChildren() {
        return !children.isEmpty();
    }

    @Override
    Map toMap() {
        Map map = new LinkedHashMap();
        map.put("virtualType", virtualType.name());
        // Children are written in order, each by its own toMap.
        map.put("children", children.stream().map(AbstractMaskingNode::toMap).collect(Collectors.toList()));
        return map;
    }

    /** Reads a group that {@link #toMap()} wrote and puts it, with its nodes, under the field node. */
    static VirtualNode deserialize(Map source, MaskingNode parent) {
        VirtualNode group = new VirtualNode(VirtualType.valueOf((String) source.get("virtualType")));
        group.setOwner(parent);
        // The group goes straight into the field node's children before its own children are read.
        parent.children.add(group);
        for (Map childSource : (List<Map>) source.get("children")) {
            MaskingNode child = MaskingNode.fromMap(childSource);
            group.addChild(child);
            // Each child is added first, then pointed at this group as its parent.
            child.setParent(group);
        }
        return group;
    }
}
