package t3.utils.operations.model;

/**
 * A piece of work that IntelliShell can run again: the database it works on and its shell command.
 */
public interface Operation {

    /**
     * Unlike the other Operation, this one gives command text rather than a collection.
     */
    String getDatabaseName();

    String getText();
}
