package t3.tasks;

/**
 * A saved SQL import: the SQL import tab's job definition.
 */
public class SqlImportTask extends TaskDocument {

    public SqlImportTask(String name, Object definition) {
        super(name, definition);
    }
}
