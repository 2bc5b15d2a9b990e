package t3.utils.tree;

/**
 * An index of a collection; it adds itself to the collection's indexes.
 */
public class IndexNode extends SelectableNode {

    /**
     * This public constructor always builds a real index.
     */
    public IndexNode(String name, CollectionNode collection) {
        this(name, collection, false);
    }

    IndexNode(String name, CollectionNode collection, boolean placeholder) {
        super(name, collection, placeholder);
        // The placeholder is kept out of the collection's index list.
        if (!placeholder) {
            collection.addIndex(this);
        }
    }

}
