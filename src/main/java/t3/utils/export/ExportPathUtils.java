package t3.utils.export;

import java.nio.file.Path;

/**
 * Paths of import and export files.
 */
public final class ExportPathUtils {

    private ExportPathUtils() {
    }

    /**
     * The path is made absolute and then normalized, so "a/../b.bson" resolves against the working
     * folder to its absolute "b.bson".
     */
    public static ArchiveFile toArchiveFile(Path path) {
        return new ArchiveFile(path.toAbsolutePath().normalize());
    }
}
