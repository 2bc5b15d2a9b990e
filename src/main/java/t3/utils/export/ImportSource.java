package t3.utils.export;

import t3.utils.TriState;

/**
 * Something a BSON folder import restores: a collection file or the oplog of a dump, or a
 * database or collection picked from it, with the names it is restored under.
 */
public interface ImportSource {

    /**
     * True for a collection file of the dump, false for its oplog or a database entry.
     */
    boolean isCollection();

    boolean isOplog();

    String getDatabaseName();

    String getCollectionName();

    /**
     * The pick state of this entry within the restore.
     */
    TriState getSelection();
}
