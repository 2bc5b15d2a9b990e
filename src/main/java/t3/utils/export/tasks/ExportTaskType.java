/*
 * Lists the import kinds in a fixed order. Each kind pairs a display title and description with
 * the TaskType that opens its screen, and the enum holds data only.
 */
package t3.utils.export.tasks;

import t3.tasks.schedule.TaskType;

/**
 * The kinds of import the Import button offers, each with the task kind that opens its screen.
 */
public enum ExportTaskType {
    /**
     * No two constants share a TaskType, so each import kind maps one-to-one onto its task kind.
     */
    JSON("JSON", "Documents from JSON files or the clipboard", TaskType.JSON_IMPORT),
    CSV("CSV", "Rows of CSV files, one document each", TaskType.CSV_IMPORT),
    COLLECTION("Collection", "Documents of another collection", TaskType.COLLECTION_IMPORT),
    SQL("SQL", "Rows of a SQL table", TaskType.SQL_IMPORT),
    BSON_ARCHIVE("BSON archive", "A mongodump archive", TaskType.BSON_ARCHIVE_IMPORT),
    BSON_FOLDER("BSON folder", "A mongodump folder", TaskType.BSON_FOLDER_IMPORT);

    private final String title;
    private final String description;
    private final TaskType taskType;

    ExportTaskType(String title, String description, TaskType taskType) {
        this.title = title;
        this.description = description;
        this.taskType = taskType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public TaskType getTaskType() {
        return taskType;
    }
}
