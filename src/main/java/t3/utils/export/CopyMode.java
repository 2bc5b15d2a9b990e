package t3.utils.export;

/**
 * How a database is copied onto a server that already has one of its name.
 */
public enum CopyMode {
    CREATE_NEW_TARGET("Copy into a new database"),
    REPLACE_TARGET("Drop the existing database, then copy"),
    APPEND("Add the collections to the existing database");

    private final String longDescription;

    CopyMode(String longDescription) {
        this.longDescription = longDescription;
    }

    /**
     * This is the radio button text in CopyDatabaseDialog, and the buttons follow the order of the
     * constants.
     */
    public String toLongDescription() {
        return longDescription;
    }
}
