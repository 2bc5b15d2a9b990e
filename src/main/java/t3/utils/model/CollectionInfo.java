package t3.utils.model;

/**
 * A collection or view of a database, by name.
 */
public class CollectionInfo {

    private final String name;

    /**
     * The name is kept as given, with no check.
     */
    public CollectionInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
