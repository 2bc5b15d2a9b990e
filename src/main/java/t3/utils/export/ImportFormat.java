package t3.utils.export;

/**
 * The formats an import reads, as the usage log names them.
 */
public enum ImportFormat {
    /**
     * Renaming a constant changes the name the usage log records.
     */
    JSON_MONGO_SHELL, BSON_ARCHIVE
}
