package t3.utils.datamodel;

/**
 * A named set of rows that sources and joins refer to by its name.
 */
public abstract class Dataset {

    /**
     * The name that joins, nodes and column references use for this dataset.
     */
    private final String name;

    protected Dataset(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
