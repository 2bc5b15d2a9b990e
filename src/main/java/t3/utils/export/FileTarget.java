package t3.utils.export;

import java.nio.file.Path;

import t3.utils.export.target.ExportTarget;

/**
 * A unit's target that is a file (or, for units writing one file per collection, a folder).
 */
public class FileTarget extends ExportTarget {

    public FileTarget(FileLocation location) {
        super(location);
    }

    /**
     * Wraps the path in a FileLocation as given, without resolving or normalizing it.
     */
    public static FileTarget of(Path path) {
        return new FileTarget(FileLocation.of(path));
    }
}
