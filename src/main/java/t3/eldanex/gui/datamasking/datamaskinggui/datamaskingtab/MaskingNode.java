/*
 * Models one source field in the masking tree, with a masking method for each of its mongo types,
 * two ignore flags, a cached count of masked children, and a list of observers. A node without a
 * parent keeps field children straight in its list. Any other node puts each child under a
 * VirtualNode of type VIRTUAL_INDICES or VIRTUAL_SUB_FIELDS, and the child's parent is that
 * virtual node. Changes call notifyObservers, usually reaching the MaskedFieldsView model. Batch
 * updates mute notifications and fire one at the end. toMap writes version 2, and fromMap falls
 * back to a legacy reader for older maps.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.observer.ChangeListener;
import t3.eldanex.gui.observer.ObservableNode;
import t3.jobs.DeserializationException;
import t3.jobs.JobSupport;
import t3.utils.docsview.FieldTypeIcons;
import t3.utils.document.DocumentElement;
import t3.utils.document.FieldType;
import t3.utils.sqlexport.model.MongoType;
import t3.utils.sqlexport.model.MongoTypes;
import t3.utils.sqlexport.model.SourceCollection;

public class MaskingNode extends AbstractMaskingNode implements ObservableNode {

    // view holding the tree this node belongs to
    MaskedFieldsView model;

    // mongo source field
    private SourceCollection mongoField;

    // masking settings
    private boolean ignoreChildren;
    private boolean ignoreIndices;

    // cached count of masked descendant fields; -1 forces recalculation
    protected int leafCount = 0;

    // type mappings of the mongo field
    private Set<TypeMapping> typeMappings = new HashSet<>();

    // listeners notified on changes of this node
    private final List observers = new ArrayList();
    /**
     * While false, notifyObservers does nothing. Switching it back to true through
     * setNotificationsEnabled fires one notification right away.
     */
    private boolean notificationsEnabled = true;

    // marks a missing index, i.e. append at the end
    private static final int NO_INDEX = -1;


    // model root
    MaskingNode(SourceCollection mongoField, MaskedFieldsView model) {
        // Goes through the field constructor with a null parent, so the model is not looked up
        // there. It is set afterwards and registered as an observer.
        this(null, mongoField);

        // with model set, node is referenced by model (i.e. node is the root node)
        this.model = model;
        addObserver((ChangeListener) model);
    }

    /**
     * The parent must already be in the field because getFieldNode walks up from it. The model is
     * copied from the nearest field ancestor, looking through any virtual parent.
     */
    public MaskingNode(MaskingNode parent, SourceCollection mongoField) {
        this.parent = parent;
        this.mongoField = mongoField;
        this.ignoreChildren = false;


        if (parent != null) {
            this.model = getFieldNode().model;
            addObserver((ChangeListener) model);

        }
        // start with every mongo type of the field unmasked
        for (MongoType mongoType : mongoField.getMongoTypes()) {
            // One mapping per mongo type, all starting NOT_MASKED, so isMasked is false for a new
            // node.
            typeMappings.add( TypeMapping.create(mongoType, MaskingMethod.NOT_MASKED, true));
        }
    }

    @Override
    public boolean hasChildren() {
        return !children.isEmpty();
    }

    // true if any type mapping masks the field
    public boolean isMasked() {
        // The field counts as masked when at least one mongo type has a method other than
        // NOT_MASKED. An empty mapping set gives false.
        return typeMappings.stream().anyMatch(typeMapping -> typeMapping.getMaskingMethod() != MaskingMethod.NOT_MASKED);
    }

    /**
     * Changing the parent also copies the model of the new nearest field ancestor. A null parent
     * keeps the current model.
     */
    public MaskingNode setParent(AbstractMaskingNode parent) {
        this.parent = parent;

        if (parent != null)
            this.model = getFieldNode().model;
        notifyObservers();
        return this;
    }

    /**
     * Returns the nearest non-virtual ancestor of this node
     * @return field node or null
     */
    public MaskingNode getFieldNode() {

        // Starts at the parent, not at this node, and skips virtual nodes through their
        // getFieldParent. It returns the first non-virtual ancestor, or null for a node without a
        // parent.
        AbstractMaskingNode itor = this.parent;
        while (itor != null) {
            if (!itor.isVirtual())
                break;
            itor = itor.getFieldParent();
        }

        if (itor == null)
            return null;
        return (MaskingNode) itor;
    }

    public SourceCollection getMongoField() {
        return mongoField;
    }

    public MaskingNode setMongoField(SourceCollection mongoField) {
        this.mongoField = mongoField;
        notifyObservers();
        return this;
    }

    /**
     * Returns the masking method associated with a specific mongoType.  If {@code empty}, there is no TypeMapping with the passed mongoType.
     *
     * @param mongoType the mongoType to get TypeMapping from
     * @return the masking method associated with the mongoType
     */
    public Optional < MaskingMethod  > findMapping(MongoType mongoType) {
        // Mongo types are compared by reference (==). If several mappings match, findAny may
        // return any one of them.
        Optional mapping = typeMappings.stream().filter( typeMapping -> typeMapping.getMongoType() == mongoType ).findAny();
        if ( mapping.isEmpty() )
            return Optional.empty();
        return Optional.of( ((TypeMapping) mapping.get()).getMaskingMethod() );
    }

    @Override
    public synchronized List getChildren() {
        // Returns a new list, so changing it does not change this node's children.
        return new ArrayList(children);
    }

    public synchronized List getFieldChildren() {
        // Returns only the direct field children. Virtual nodes, and the fields grouped under
        // them, are left out.
        return (List) children.stream().filter(MaskingNode.class::isInstance).map(MaskingNode.class::cast).collect(Collectors.toList());
    }

    /**
     * Swaps this node with its next sibling. It returns false when this node is last or has no
     * parent.
     */
    public synchronized boolean moveUp() {
        AbstractMaskingNode nextSibling = (AbstractMaskingNode) getNextSibling().orElse(null);
        if (nextSibling == null)
            return false;
        AbstractMaskingNode parent = this.getParent();

        // The swap acts on the parent's own list, which is the virtual node's list when this node
        // sits under one. Observers are not notified and leaf counts are left unchanged.
        Collections.swap(parent.children, parent.children.indexOf(this),
                parent.children.indexOf(nextSibling));
        return true;
    }

    /**
     * Swaps this node with its previous sibling. It returns false when this node is first or has
     * no parent.
     */
    public synchronized boolean moveDown() {
        AbstractMaskingNode prevSibling = (AbstractMaskingNode) getPreviousSibling().orElse(null);
        if (prevSibling == null)
            return false;

        AbstractMaskingNode parent = this.getParent();
        Collections.swap(parent.children, parent.children.indexOf(this),
                parent.children.indexOf(prevSibling));
        return true;
    }

    /**
     * Gets the index of this node within its field parent, looking through a virtual parent if there is one
     * @return the index of this node, or {@code NO_INDEX} if it has no field parent or the index cannot be determined
     */
    public int getIndex() {

        MaskingNode parentField = getFieldNode();
        if (parentField == null) {
            return NO_INDEX;
        }
        try {
            // Under a virtual parent the index counts only within the matching virtual node, not
            // within the field ancestor. For example, the second child under a field's
            // VIRTUAL_INDICES node returns 1, whatever sub-fields that field has.
            if (!parent.isVirtual()) {
                return parentField.children.indexOf(this);
            }
            if (isUnderIndices()) {
                return indexWithin(this, parentField, VirtualType.VIRTUAL_INDICES);
            }
            return indexWithin(this, parentField, VirtualType.VIRTUAL_SUB_FIELDS);
        } catch (Exception ex) {
            Logger.error(ex);
        }

        return NO_INDEX;
    }

    /**
     * Finds the child of parent whose virtual type matches and returns child's position in it, or
     * -1 if child is not there. It throws IllegalStateException when no such virtual node exists,
     * and getIndex turns that into NO_INDEX.
     */
    private int indexWithin(MaskingNode child, MaskingNode parent, VirtualType type) {

        Optional  virtual = parent.getChildren().stream().filter(VirtualNode.class::isInstance)
                .filter(cNode -> ((VirtualNode) cNode).getVirtualType() == type).findAny();

        if (virtual.isEmpty()) {
            throw new IllegalStateException("\"childNode\" does not have a corresponding type virtual parent");
        }
        return ((VirtualNode) virtual.get()).children.indexOf(child);
    }

    /**
     * The cache is recomputed only when it is -1. A new node reports 0 until a change sets it to
     * -1.
     */
    public int getLeafCount() {
        if (leafCount == -1)
            computeLeafCount();
        return leafCount;
    }

    /**
     * Only direct field children count, including those one level down inside a virtual node.
     * Deeper descendants are not counted.
     */
    private void computeLeafCount() {
        List<AbstractMaskingNode> childrenFlattened = new ArrayList<>();
        for (AbstractMaskingNode node : children) {
            if (node.isVirtual()) {
                childrenFlattened.addAll(node.getChildren());
            } else {
                childrenFlattened.add(node);
            }
        }

        leafCount = (int) childrenFlattened.stream().filter(child -> child instanceof MaskingNode)
                .map(MaskingNode.class::cast)
                .filter(child -> {
                    // A child that is the model's root node counts whenever it is masked.
                    if (child == child.model.rootNode)
                        return true;
                    // For example, if the field ancestor ignores indices but not children, a
                    // masked child under its indices node is left out while a masked sub-field is
                    // counted, giving 1. A child under indices is also left out when the ancestor
                    // ignores children.
                    if (child.isUnderIndices() && child.getFieldNode().isIgnoreIndices())
                        return false;
                    else
                        return !child.getFieldNode().isIgnoreChildren();
                })
                .filter(MaskingNode::isMasked)
                .count();
    }

    /**
     * Returns the TypeMapping itself, matched by the field type of its mongo type. If several
     * match, any one is returned.
     */
    public Optional findMappingByType(FieldType fieldType) {
        Optional oType = typeMappings.stream().filter(typeMapping -> typeMapping.getMongoType().getFieldType() == fieldType).findAny();

        if (oType.isEmpty())
            return Optional.empty();
        else
            return oType;
    }

    /**
     * Looks for an exact match of the masking method across all type mappings.
     */
    public boolean hasMaskingMethod(MaskingMethod maskingMethod) {
        return typeMappings.stream().anyMatch(typeMapping -> typeMapping.getMaskingMethod() == maskingMethod);
    }

    public boolean isIgnoreChildren() {
        return ignoreChildren;
    }

    public boolean isIgnoreIndices() {
        return ignoreIndices;
    }

    @Override
    public void setIgnoreChildren(boolean ignoreChildren) {

        // recursively set children ignore flags
        propagateIgnoreChildren( ignoreChildren );

        // update model dataset
        notifyObservers();
    }

    /**
     * Walks all descendants breadth-first. Each descendant that has children gets both flags set
     * to the new value, through its own setter. Descendants without children keep their own flags.
     */
    private void propagateIgnoreChildren(boolean ignoreChildren) {
        LinkedList unprocessed = new LinkedList(getChildren());

        while (!unprocessed.isEmpty()) {

            AbstractMaskingNode next = (AbstractMaskingNode) unprocessed.pop();
            if (next != this && next.hasChildren()) {
                next.setIgnoreChildren( ignoreChildren );
                next.setIgnoreIndices( ignoreChildren );
            }

            for ( AbstractMaskingNode nextChild : (List<AbstractMaskingNode>) next.getChildren() ) {
                unprocessed.addLast(nextChild);
            }
        }

        // This node's own flag is set last, after its subtree has been updated.
        this.ignoreChildren = ignoreChildren;
    }

    @Override
    public void setIgnoreIndices(boolean ignoreIndices) {
        propagateIgnoreIndices(ignoreIndices);
        notifyObservers();
    }

    /**
     * Does the same as propagateIgnoreChildren, so both flags change on descendants with children,
     * but here this node's ignoreIndices is set instead.
     */
    private void propagateIgnoreIndices(boolean ignoreIndices) {
        LinkedList unprocessed = new LinkedList(getChildren());

        while (!unprocessed.isEmpty()) {

            // set both flags on every descendant that has children
            AbstractMaskingNode next = (AbstractMaskingNode) unprocessed.pop();
            if (next != this && next.hasChildren()) {
                next.setIgnoreIndices(ignoreIndices);
                next.setIgnoreChildren( ignoreIndices );
            }

            for ( AbstractMaskingNode nextChild : (List<AbstractMaskingNode>) next.getChildren() ) {
                unprocessed.addLast(nextChild);
            }
        }

        this.ignoreIndices = ignoreIndices;
    }

    /**
     * Initializes the ignoreChildren and ignoreIndices flags of this from its ARRAY and OBJECT type mappings.
     *
     * @return this node as fluent method
     */
    public MaskingNode initializeIgnoreFlags() {
        // Only this node's notifications are muted. Descendants reached by the propagation still
        // notify their own observers. Re-enabling in finally sends one notification from this node
        // even if the update throws.
        setNotificationsEnabled( false );

        try {
            applyIgnoreFlagsFromTypes();
        } finally {
            setNotificationsEnabled( true );
        }
        return this;
    }

    /**
     * Each setter sets both flags on descendants, so descendants end with the OBJECT result
     * because it is applied second. For example, a masked ARRAY mapping with an unmasked OBJECT
     * mapping leaves this node with ignoreIndices true and ignoreChildren false, and its
     * descendants with both false.
     */
    private void applyIgnoreFlagsFromTypes() {
        Optional indices = findMappingByType( FieldType.ARRAY );
        Optional children = findMappingByType( FieldType.OBJECT );

        // Any masking method other than NOT_MASKED on the ARRAY type means the indices are
        // ignored.
        if ( indices.isPresent() ) {
            setIgnoreIndices( ((TypeMapping) indices.get()).getMaskingMethod() != MaskingMethod.NOT_MASKED );
        } else {
            setIgnoreIndices( false );
        }
        if ( children.isPresent() ) {
            setIgnoreChildren( ((TypeMapping) children.get()).getMaskingMethod() != MaskingMethod.NOT_MASKED );
        } else {
            setIgnoreChildren( false );
        }

        // no point in ignoring if not applicable (i.e. not type OBJECT or ARRAY)
        if ( indices.isEmpty() && children.isEmpty()) {
            setIgnoreChildren( false );
            setIgnoreIndices( false );
        }
    }

    /**
     * Returns the set of defined masking methods of this.
     *
     * @return set of defined masking methods of this
     */
    public Set getMaskingMethods() {
        // Duplicate masking infos collapse, so the set can be smaller than the number of mappings.
        return (Set) typeMappings.stream().map( TypeMapping::getMaskingInfo ).collect( Collectors.toSet() );
    }

    /**
     * Replaces the mappings and also checks whether the leaf counts need recomputing.
     */
    public MaskingNode setTypeMappings(Set mappings) {
        return setTypeMappingsUpdating(mappings, true);
    }

    /**
     * The new set is stored as given, not copied. Notifications are muted while it is applied, and
     * one is fired when they are re-enabled.
     */
    public MaskingNode setTypeMappingsUpdating(Set mappings, boolean updateLeafCount) {
        Objects.requireNonNull( mappings, "There must be at least an empty typeMappings set" );

        setNotificationsEnabled( false );
        try {
            applyTypeMappings( mappings, updateLeafCount );
        } finally {
            setNotificationsEnabled( true );
        }
        return this;
    }

    private void applyTypeMappings(Set mappings, boolean updateLeafCount) {
        // This is the nearest field ancestor, so on a root node it is null and only this node's
        // count is reset there.
        MaskingNode root = getFieldNode();
        if ( updateLeafCount ) {
            // Leaf counts are cleared only when the masked state flips. For example, going from
            // all NOT_MASKED to a set with any other method clears both counts, and so does going
            // from masked to all NOT_MASKED. Staying masked or staying unmasked keeps the cache.
            boolean unmasked = !isMasked();
            boolean masked = mappings.stream().anyMatch( typeMapping -> ((TypeMapping) typeMapping).getMaskingMethod() != MaskingMethod.NOT_MASKED );
            if ( unmasked && masked ) {
                // invalidate leaf count to force recalculation of leaf count
                if ( root != null )
                    root.leafCount = -1;
                leafCount = -1;
            } else if ( !unmasked && !masked ) {
                // invalidate leaf count to force recalculation of leaf count
                if ( root != null )
                    root.leafCount = -1;
                leafCount = -1;
            }
        }
        this.typeMappings = mappings;
    }

    public Image getIcon() {
        if (typeMappings.isEmpty())
            throw new IllegalStateException("There must be at least one type mapping defined");

        // A single mapping shows its own icon. Two or more show the MULTIPLE field type icon. An
        // empty set throws.
        if (typeMappings.size() == 1) {
            return typeMappings.iterator().next().getIcon();
        }
        return FieldTypeIcons.getIcon(FieldType.MULTIPLE);
    }

    /**
     * Observers are notified even when the child was not found. The leaf count is cleared only if
     * a masked child was really removed.
     */
    public boolean removeChild(MaskingNode child) {
        Objects.requireNonNull( child );

        boolean ok = detachChild( child );
        if ( ok ) {
            child.removeObserver( model );
            if (child.isMasked())
                leafCount = -1;
        }
        notifyObservers();
        return ok;
    }

    private boolean detachChild(MaskingNode cNode) {
        // With no virtual children, the child is removed straight from this list. Otherwise the
        // child's isUnderIndices picks which virtual node it is removed from.
        if (children.stream().noneMatch(AbstractMaskingNode::isVirtual)) {
            return children.remove(cNode);
        } else {
            if (cNode.isUnderIndices()) {
                Optional  iNode = (Optional)children.stream().filter(AbstractMaskingNode::isVirtual)
                        .map(VirtualNode.class::cast)
                        .filter(virtualNode -> virtualNode.getVirtualType() == VirtualType.VIRTUAL_INDICES)
                        .findAny();
                if (iNode.isEmpty())
                    throw new IllegalStateException("The current CNode must have a VNode with virtualType == VIRTUAL_INDICES");

                VirtualNode virtualParent = (VirtualNode) iNode.get();
                boolean childRemoved = virtualParent.children.remove(cNode);
                // Once its last child is gone, the virtual node is taken out of the list of the
                // node its getFieldParent returns, if that is a MaskingNode, so no empty group is
                // left behind.
                if (childRemoved && virtualParent.children.isEmpty()) { // last child removed..
                    // .. remove virtualParent
                    AbstractMaskingNode grandParent = virtualParent.getFieldParent();
                    if (grandParent instanceof MaskingNode)
                        ((MaskingNode) grandParent).children.remove(virtualParent);
                }
                return childRemoved;
            } else {
                Optional  iNode = (Optional)children.stream().filter(AbstractMaskingNode::isVirtual)
                        .map(VirtualNode.class::cast)
                        .filter(virtualNode -> virtualNode.getVirtualType() == VirtualType.VIRTUAL_SUB_FIELDS)
                        .findAny();
                if (iNode.isEmpty())
                    throw new IllegalStateException("The current CNode must have a VNode with virtualType == VIRTUAL_SUB_FIELDS");
                VirtualNode virtualParent = (VirtualNode) iNode.get();

                boolean childRemoved = virtualParent.children.remove(cNode);
                if (childRemoved && virtualParent.children.isEmpty()) {
                    AbstractMaskingNode grandParent = virtualParent.getFieldParent();
                    if (grandParent instanceof MaskingNode)
                        ((MaskingNode) grandParent).children.remove(virtualParent);
                }
                return childRemoved;
            }
        }
    }

    @Override
    public synchronized void addChild(MaskingNode child) {
        Objects.requireNonNull(child, "node cannot be null");

        // A node without a parent stores the child directly. Any other node chooses the virtual
        // group from its own field type: ARRAY puts the child under indices, and any other type
        // puts it under sub-fields.
        if (this.parent == null) {
            this.children.add(child);
            if (child.isMasked())
                this.leafCount = -1;
            child.setParent(this);
        } else {
            if (this.mongoField.getMongoType().getFieldType() == FieldType.ARRAY )
                addVirtualChild(child,
                        VirtualType.VIRTUAL_INDICES);
            else
                addVirtualChild(child,
                        VirtualType.VIRTUAL_SUB_FIELDS);
        }

        notifyObservers();
    }

    public synchronized void addChildOfType(MaskingNode child, boolean addUnderIndices) {
        insertChildOfType( child, addUnderIndices, NO_INDEX );
    }

    /**
     * A NO_INDEX insertIndex appends. Any other value is used as the position in this node's list
     * when there is no parent.
     */
    public synchronized void insertChildOfType(MaskingNode child, boolean addUnderIndices, int insertIndex) {
        Objects.requireNonNull(child, "node cannot be null");

        if (this.parent == null) {
            if (insertIndex == NO_INDEX)
                this.children.add(child);
            else
                this.children.add( insertIndex, child );
            child.setParent(this);
            // Unlike addChild, the cached count is cleared here even if the child is unmasked.
            this.leafCount = -1;
        } else {
            if (addUnderIndices)
                addVirtualChildAt( child, VirtualType.VIRTUAL_INDICES, insertIndex );
            else
                addVirtualChildAt( child, VirtualType.VIRTUAL_SUB_FIELDS, insertIndex );
        }

        notifyObservers();
    }



    /**
     * Keeps the child's current group, so the child must already have a parent or be the model
     * root, otherwise isUnderIndices throws.
     */
    public synchronized void insertChildAt(MaskingNode child, int index) {
        insertChildOfType( child, child.isUnderIndices(), index );
    }


    private void addVirtualChild(MaskingNode child, VirtualType virtualType) {
        addVirtualChildAt( child, virtualType, NO_INDEX );
    }

    private void addVirtualChildAt(MaskingNode child, VirtualType virtualType, int insertIndex) {

        // At most one virtual node of each type is used. A new one is created only when no
        // matching virtual child exists yet.
        Optional  virtualChild = (Optional)this.children.stream().filter(VirtualNode.class::isInstance) // first virtual node with matching virtual type
                .map(VirtualNode.class::cast)
                .filter(vNode -> vNode.getVirtualType() == virtualType).findAny();
        VirtualNode validateVirtualChild = (VirtualNode) virtualChild.orElseGet(() -> new VirtualNode(virtualType));

        // The same insertIndex places a new virtual node in this list and also places the child
        // within the virtual node.
        if (virtualChild.isEmpty()) {
            if (insertIndex == NO_INDEX )
                this.children.add( validateVirtualChild );
            else
                this.children.add( insertIndex, validateVirtualChild );
        }


        // The owner is set before the child's setParent, which walks up through the virtual node
        // to find the model.
        validateVirtualChild.setOwner(this);

        if (child.isMasked())
            this.leafCount = -1;

        if (insertIndex == NO_INDEX)
            validateVirtualChild.addChild(child);
        else
            validateVirtualChild.insertChild( insertIndex, child );
        child.setParent(validateVirtualChild);
        // This node takes over the child's model, which may be null for nodes built during
        // deserialization. The model is then registered as an observer of the child when there is
        // one.
        this.model = child.model;
        if (this.model != null)
            child.addObserver((ChangeListener) this.model);
    }

    private void attachModel(MaskedFieldsView model) {
        this.model = model;
        addObserver((ChangeListener) model);
    }

    @Override
    public boolean isRootOfModel() {
        return this.model.rootNode == this;
    }

    @Override
    public boolean isVirtual() {
        return false;
    }

    /**
     * A model root without a parent is never under indices. Any other node without a parent is
     * treated as not fully set up.
     */
    public boolean isUnderIndices() {
        if (parent == null && this == model.getRootNode()) {
            return false;
        }

        if (parent == null)
            throw new IllegalStateException("Non-root node does not have parent - not fully initialized?");

        if (parent.isVirtual()) {
            return ((VirtualNode) parent).getVirtualType()
                    == VirtualType.VIRTUAL_INDICES;
        } else {
            return false;
        }
    }

    /**
     * The copy is rebuilt through toMap and fromMap. It gets no model and no observers, and its
     * parent stays null.
     */
    public MaskingNode copy() {
        return MaskingNode.fromMap(this.toMap());
    }

    public MaskedFieldsView getModel() {
        return model;
    }

    @Override
    public Map toMap() {
        Map o = new HashMap();
        // Version 2 tells fromMap to use the map constructor instead of the legacy reader.
        o.put("version", 2);
        o.put("mongoField", JobSupport.serializeField( mongoField ));

        o.put("ignoreChildren", ignoreChildren);
        o.put("ignoreIndices", ignoreIndices);
        // Virtual children write their own maps, and the map constructor recognises these by their
        // virtualType key.
        o.put("children", children.stream().map(AbstractMaskingNode::toMap).collect(Collectors.toList()));

        o.put("listOfTypeMappings", typeMappings.stream().map(TypeMapping::toMap).collect(Collectors.toList()));

        return o;
    }

    private MaskingNode() {}

    static MaskingNode fromMap(Map source) {
        // maps without a version below 2 use the legacy format
        Object versionSource = source.get( "version" );
        // If legacy parsing fails, the failure reaches the caller.
        if ( versionSource == null || (int) versionSource < 2)
            try {
                return MaskingNode.fromLegacyMap( source, null );
            } catch ( Exception e ) {
                Logger.error( e, "Failed to deserialize node" );
                throw e;
            }
        return new MaskingNode(source);
    }

    /**
     * Keys that are missing keep the defaults, so mongoField may stay null and both flags false.
     * Model and observers are not restored.
     */
    private MaskingNode(Map source) {
        Object mongoFieldSource = source.get( "mongoField" ),
                ignoreChildrenSource = source.get( "ignoreChildren" ),
                ignoreIndicesSource = source.get( "ignoreIndices" ),
                childrenSource = source.get( "children" );

        if ( mongoFieldSource != null )
            this.mongoField = JobSupport.deserializeField( (Map) mongoFieldSource );

        if ( ignoreChildrenSource != null )
            this.ignoreChildren = (boolean) ignoreChildrenSource;

        if ( ignoreIndicesSource != null )
            this.ignoreIndices = (boolean) ignoreIndicesSource;

        if ( childrenSource != null )
            for ( Map childSource :
                    (List<Map>) childrenSource ) {
                if ( childSource.containsKey( "virtualType" ) ) {
                    VirtualNode.deserialize( childSource, this );
                } else {
                    // The parent is still null while this constructor runs, so addChild adds field
                    // children directly instead of wrapping them in a virtual node.
                    this.addChild( MaskingNode.fromMap( childSource ) );
                }
            }
        try {
            // If the mappings are missing or fail to parse, the error is logged and the empty set
            // from the field initializer remains.
            this.typeMappings = (Set) ( (List) source.get( "listOfTypeMappings" ) ).stream().map( o -> TypeMapping.fromMap( (Map) o ) ).collect( Collectors.toSet() );
        } catch ( Exception e ) {
            Logger.error( e, "Could not deserialize type mappings." );
        }
    }


    /**
     * Deserializes a node saved in the legacy format, adding it to {@code parent} if one is given.
     *
     * @param source serialized node
     * @param parent parent to add the node to, or null
     * @return the deserialized node
     */
    private static MaskingNode fromLegacyMap(Map source, AbstractMaskingNode parent) {
        // Built with the no-argument constructor, so the node has no model, and setMongoField
        // below notifies nobody.
        MaskingNode node = new MaskingNode();

        Object mongoFieldSource = source.get( "mongoField" ),
                maskingMethod = source.get( "dataMaskingMethod" ),
                transformationInfo = source.get( "transformationInfo" ),
                children = source.get( "children" ),
                detectedFieldType = source.get( "detectedFieldType" ),
                warnWhenUnmasked = source.get( "warnWhenUnmaskedObj" );


        SourceCollection mongoField = JobSupport.deserializeField( (Map) mongoFieldSource );
        if ( mongoField == null )
            throw new DeserializationException( "No associated mongo field associated with this node could be found" );
        node.setMongoField( mongoField );

        // Children are read before this node is added to its own parent. While its parent is still
        // null, their addChild calls put them directly into this node.
        if ( children != null )
            for ( Map childSource :
                    (List<Map>) children ) {
                fromLegacyMap( childSource, node );
            }

        MaskingMethod method = MaskingMethod.fromString( (String) maskingMethod );
        // Without a stored detected type, MongoTypes.DEFAULT_TYPE is compared against the field's
        // type.
        MongoType newMongoType = detectedFieldType != null ? SourceCollection.resolveMongoType(
                new DocumentElement( "", FieldType.fromString( (String) detectedFieldType ) ), false, true ) : MongoTypes.DEFAULT_TYPE;

        // The third argument is true only when the detected field type equals the field type of
        // the field's mongo type.
        TypeMapping typeMapping = TypeMapping.create( mongoField.getMongoType(), method, newMongoType.getFieldType() == mongoField.getMongoType().getFieldType() );
        if ( transformationInfo == null )
            throw new DeserializationException( "No transformation information associated with this node could be found" );

        typeMapping.setTransformation( TransformationParser.parse( (Map) transformationInfo ) );
        if ( warnWhenUnmasked != null )
            typeMapping.setWarnWhenUnmasked( (boolean) warnWhenUnmasked );


        // The node joins its parent before it gets its type mappings, so addChild sees the default
        // mappings when deciding whether to clear the parent's count.
        if ( parent != null )
            parent.addChild( node );

        // The single mapping replaces the defaults, and the ignore flags are then derived from it.
        return node
                .setTypeMappings( Set.of( typeMapping ) )
                .initializeIgnoreFlags();
    }

    @Override
    public void addObserver(ChangeListener ob) {
        Objects.requireNonNull(ob, "Cannot add observer: observer is null");
        observers.add(ob);
    }

    @Override
    public void removeObserver(ChangeListener ob) {
        Objects.requireNonNull(ob, "Cannot remove observer: observer is null");
        observers.remove(ob);
    }

    @Override
    public void notifyObservers() {
        // While enabled, each observer's onChanged gets this node, in the order they were added.
        if (notificationsEnabled)
            for ( ChangeListener changeListener : (List<ChangeListener>) observers ) {
                changeListener.onChanged( this );
            }
    }

    private Optional getNextSibling() {
        // check for null parent for root node
        AbstractMaskingNode parent = this.getParent();
        if (parent == null) {
            return Optional.empty();
        }
        // Uses a copy of the parent's children, so a node with a virtual parent finds its siblings
        // within that virtual node.
        List siblings = parent.getChildren();
        int index = siblings.indexOf(this);
        if (index == siblings.size() - 1)
            return Optional.empty();
        return Optional.of( siblings.get( index + 1 ) );
    }

    private Optional getPreviousSibling() {
        // check for null parent for root node
        AbstractMaskingNode parent = this.getParent();
        if (parent == null) {
            return Optional.empty();
        }
        List siblings = parent.getChildren();
        int index = siblings.indexOf(this);
        if (index == 0)
            return Optional.empty();
        return Optional.of( siblings.get( index - 1 ) );
    }



    /**
     * Turning notifications back on fires one notification at once, which batch updates rely on to
     * report all their changes together.
     */
    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
        if (notificationsEnabled)
            notifyObservers();
    }

    @Override
    public AbstractMaskingNode reparent(AbstractMaskingNode parent) {
        return setParent(parent);
    }

    @Override
    public AbstractMaskingNode getFieldParent() {
        return getFieldNode();
    }
}
