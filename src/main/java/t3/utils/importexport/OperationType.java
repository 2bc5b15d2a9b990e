package t3.utils.importexport;

/**
 * What a run of documents does, as its progress and errors name it.
 */
public enum OperationType {
    COPY("Copy"), IMPORT("Import"), EXPORT("Export");

    /**
     * The word used after the label in failure messages, e.g. "Copy failed".
     */
    final String title;

    OperationType(String title) {
        this.title = title;
    }
}
