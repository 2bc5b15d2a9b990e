/*
 * Wraps a single Path as a DataLocation. Instances are built only through of(), and two locations
 * are equal exactly when their paths are equal.
 */
package t3.utils.export;

import java.nio.file.Path;
import java.util.Objects;

/**
 * A file to write to or read from.
 */
public class FileLocation implements DataLocation {

    private final Path path;

    private FileLocation(Path path) {
        this.path = path;
    }

    public static FileLocation of(Path path) {
        return new FileLocation(path);
    }

    public Path getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        // Objects.equals also treats two locations with null paths as equal.
        return o instanceof FileLocation && Objects.equals(path, ((FileLocation) o).path);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(path);
    }

    @Override
    public String toString() {
        // String.valueOf turns a null path into "null" rather than throwing.
        return String.valueOf(path);
    }
}
