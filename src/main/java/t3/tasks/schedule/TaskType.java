package t3.tasks.schedule;

/**
 * The kinds of task the main window opens a screen for (import, migration, compare, reschema,
 * masking); the description is what a running task of the kind is called.
 */
public enum TaskType {
    JSON_IMPORT("JSON Import"),
    CSV_IMPORT("CSV Import"),
    COLLECTION_IMPORT("Collection Import"),
    SQL_IMPORT("SQL Import"),
    MIGRATION_FROM_SQL("SQL to MongoDB Migration"),
    MIGRATION_TO_SQL("MongoDB to SQL Migration"),
    BSON_ARCHIVE_IMPORT("BSON Archive Import"),
    BSON_FOLDER_IMPORT("BSON Folder Import"),
    DCS("Data Compare and Sync"),
    RESCHEMA("Reschema"),
    DATA_MASKING("Data Masking");

    /**
     * Display text only; name() and valueOf() use the constant, so changing a label leaves them
     * untouched.
     */
    private final String description;

    TaskType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
