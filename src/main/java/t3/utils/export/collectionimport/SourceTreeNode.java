package t3.utils.export.collectionimport;

import java.nio.file.Path;

import t3.utils.TriState;
import t3.utils.export.ImportSource;

/**
 * A database or collection of a dump in the BSON folder import's source tree: its name in the
 * dump, the name it is restored under (the user may rename it) and its check state.
 */
abstract class SourceTreeNode implements ImportSource {

    private final String sourceName;
    private String name;
    private TriState selection;

    /**
     * sourceName is fixed here; rename changes only name, so getSourceName always returns the name
     * in the dump.
     */
    SourceTreeNode(String name, TriState selection) {
        this.sourceName = name;
        this.name = name;
        this.selection = selection;
    }

    /** The name it is restored under. */
    public String getName() {
        return name;
    }

    String getSourceName() {
        return sourceName;
    }

    void rename(String name) {
        this.name = name;
    }

    @Override
    public TriState getSelection() {
        return selection;
    }

    void setSelection(TriState selection) {
        this.selection = selection;
    }

    /** The file or folder mongorestore reads for this node. */
    abstract Path getPath();

    /** Whether the target name is a valid name. */
    abstract boolean isValid();

    /**
     * True by default; subclasses may narrow it.
     */
    boolean isImportable() {
        return true;
    }

    /**
     * Null here. A collection must override this to return its database, because SourceTree's
     * check handling calls getParent on collections.
     */
    DatabaseNode getParent() {
        return null;
    }

    ImportSource toImportSource() {
        return this;
    }

    @Override
    public boolean isOplog() {
        return false;
    }

    /**
     * Shows the restore name, not the dump name.
     */
    @Override
    public String toString() {
        return getName();
    }
}
