package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import t3.eldanex.gui.observer.ChangeListener;
import t3.utils.sqlexport.model.SourceCollection;

/**
 * The masking field tree of one collection: a field node for every field its sample showed, each
 * with its masking by type. The masked nodes are the masking rules of a run.
 */
public class MaskedFieldsView implements ChangeListener {

    MaskingNode rootNode;

    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();

    public MaskedFieldsView(SourceCollection collection) {
        // The root takes this view as model and observer first, because each child constructor
        // reads its model from the field node above it.
        rootNode = new MaskingNode(collection, this);
        addFields(rootNode, collection);
    }

    private MaskedFieldsView(MaskingNode rootNode) {
        this.rootNode = rootNode;
        // A tree read by fromMap has no model or observers. attach walks all of it, virtual groups
        // included, and wires only the field nodes.
        attach(rootNode);
    }

    /**
     * On a non-root node, addChild puts each child under a virtual group chosen by that node's
     * field type.
     */
    private static void addFields(MaskingNode node, SourceCollection field) {
        for (SourceCollection childField : field.getChildren()) {
            MaskingNode child = new MaskingNode(node, childField);
            node.addChild(child);
            addFields(child, childField);
        }
    }

    /** Joins a read tree to this view, as building it from a sample does. */
    private void attach(AbstractMaskingNode node) {
        if (node instanceof MaskingNode) {
            ((MaskingNode) node).model = this;
            ((MaskingNode) node).addObserver(this);
        }
        for (Object child : node.getChildren()) {
            attach((AbstractMaskingNode) child);
        }
    }

    public MaskingNode getRootNode() {
        return rootNode;
    }

    /**
     * The masked field nodes, parents before children; the fields under a field that ignores its
     * children (or its array items) are left out, as the masked count leaves them out.
     */
    public List<MaskingNode> getMaskedFields() {
        List<MaskingNode> masked = new ArrayList<>();
        collectMasked(rootNode, masked);
        return masked;
    }

    private static void collectMasked(MaskingNode field, List<MaskingNode> masked) {
        for (Object child : field.getChildren()) {
            if (child instanceof VirtualNode) {
                VirtualNode group = (VirtualNode) child;
                // The index group follows ignoreIndices and the sub-field group follows
                // ignoreChildren; direct children are always walked.
                boolean ignored = group.getVirtualType() == VirtualType.VIRTUAL_INDICES ? field.isIgnoreIndices() : field.isIgnoreChildren();
                if (!ignored) {
                    for (Object node : group.getChildren()) {
                        addMasked((MaskingNode) node, masked);
                    }
                }
            } else {
                addMasked((MaskingNode) child, masked);
            }
        }
    }

    private static void addMasked(MaskingNode node, List<MaskingNode> masked) {
        if (node.isMasked()) {
            masked.add(node);
        }
        // Descends even below an unmasked node, so masked fields under it are still found.
        collectMasked(node, masked);
    }

    public int getMaskedFieldCount() {
        return getMaskedFields().size();
    }

    /** The dotted path of a field node in its documents, such as {@code address.lines.0}. */
    public static String getPath(MaskingNode node) {
        MaskingNode fieldParent = node.getFieldNode();
        if (fieldParent == null) {
            return "";
        }
        String parentPath = getPath(fieldParent);
        // E.g. root > address > [sub-fields] lines > [indices] 0 gives "address.lines.0". Virtual
        // groups add no segment, and neither does the root.
        return parentPath.isEmpty() ? node.getMongoField().getName() : parentPath + "." + node.getMongoField().getName();
    }

    public void addListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onChanged(Object source) {
        // Listeners get this view as the source, not the node that changed.
        listeners.forEach(listener -> listener.onChanged(this));
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("root", rootNode.toMap());
        return map;
    }

    public static MaskedFieldsView fromMap(Map source) {
        return new MaskedFieldsView(MaskingNode.fromMap((Map) source.get("root")));
    }
}
