package t3.utils.export;

import java.nio.file.Path;

/**
 * The mongodump archive a BSON archive import restores.
 */
public class ArchiveFile {

    private final Path path;

    /**
     * The path is kept as given and is not checked to exist.
     */
    public ArchiveFile(Path path) {
        this.path = path;
    }

    public Path getPath() {
        return path;
    }

    @Override
    public String toString() {
        return path.toString();
    }
}
