package t3.utils.datamodel;

/**
 * A migration's data model: the tree of sources the target document is built from.
 */
public class Model {

    /**
     * Every other source of the tree is reached from this one.
     */
    private final Source rootSource;

    public Model(Source rootSource) {
        this.rootSource = rootSource;
    }

    public Source getRootSource() {
        return rootSource;
    }
}
