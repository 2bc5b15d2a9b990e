package t3.utils.model;

/**
 * A database of a connection, by name.
 */
public class DatabaseInfo {

    private final String name;

    /**
     * The name is kept as given, with no check.
     */
    public DatabaseInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
