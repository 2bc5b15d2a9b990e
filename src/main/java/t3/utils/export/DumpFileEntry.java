package t3.utils.export;

import java.nio.file.Path;

import t3.utils.TriState;

/**
 * A file of a mongodump folder: a collection's &lt;db&gt;/&lt;collection&gt;.bson[.gz], or the
 * oplog.bson[.gz] at its top.
 */
public class DumpFileEntry implements ImportSource {

    private final Path file;
    private final Path databasePath;

    /**
     * @param databasePath the database folder of a collection file, null for the oplog
     */
    public DumpFileEntry(Path file, Path databasePath) {
        this.file = file;
        this.databasePath = databasePath;
    }

    public String getFilePath() {
        return file.toString();
    }

    public Path getDatabasePath() {
        return databasePath;
    }

    public String getDumpDatabaseName() {
        // For example, the folder dump/shop gives "shop"; the oplog has no database.
        return databasePath == null ? null : databasePath.getFileName().toString();
    }

    public boolean isCompressed() {
        // Only a .gz suffix marks the file as compressed.
        return file.getFileName().toString().endsWith(".gz");
    }

    @Override
    public boolean isCollection() {
        return databasePath != null;
    }

    @Override
    public boolean isOplog() {
        return databasePath == null;
    }

    @Override
    public String getDatabaseName() {
        return getDumpDatabaseName();
    }

    @Override
    public String getCollectionName() {
        // The .bson or .bson.gz suffix is dropped, so orders.bson.gz gives "orders".
        return isOplog() ? null : file.getFileName().toString().replaceFirst("\\.bson(\\.gz)?$", "");
    }

    @Override
    public TriState getSelection() {
        // Every file found starts out selected.
        return TriState.TRUE;
    }
}
