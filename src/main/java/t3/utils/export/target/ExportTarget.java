package t3.utils.export.target;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import t3.utils.export.ClipboardTarget;
import t3.utils.export.DataLocation;
import t3.utils.export.FileLocation;
import t3.utils.export.FileTarget;

/**
 * Where an export unit writes: a file (FileTarget), the clipboard (ClipboardTarget) or a
 * collection. A file path the user typed that can't be used is kept as raw text and marks the
 * target invalid.
 */
public class ExportTarget {

    private DataLocation location;
    /**
     * A target starts valid. Only an unusable typed path sets this to false, and a later
     * successful setPath leaves it as it is.
     */
    private boolean valid = true;
    private String rawPath;

    public ExportTarget(DataLocation location) {
        this.location = location;
    }

    public DataLocation getLocation() {
        return location;
    }

    public boolean isCollection() {
        return location instanceof CollectionRef;
    }

    public CollectionRef getCollection() {
        return isCollection() ? (CollectionRef) location : null;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public Path getPath() {
        return location instanceof FileLocation ? ((FileLocation) location).getPath() : null;
    }

    public String getRawPath() {
        // The typed text comes before the location's path, so what the user entered is shown even
        // when it is not a path.
        return rawPath != null ? rawPath : Objects.toString(getPath(), null);
    }

    /**
     * Takes the path as typed; text that is no path is kept as the raw path only.
     */
    public void setPath(String path) {
        rawPath = path;
        try {
            // This replaces any earlier location, including a collection.
            location = FileLocation.of(Paths.get(path));
        } catch (InvalidPathException e) {
            // With no location, getPath returns null and getName falls back to the raw text.
            location = null;
            valid = false;
        }
    }

    public String getName() {
        if (isCollection()) {
            return getCollection().toString();
        }
        Path path = getPath();
        // For /tmp/out.json this gives out.json. With no path it gives the raw text, or "null" if
        // there is none.
        return path == null ? String.valueOf(rawPath) : String.valueOf(path.getFileName());
    }

    public String getDescription() {
        return isCollection() ? "Collection " + getCollection() : String.valueOf(getRawPath());
    }

    /**
     * The name the written output goes under: the file name, or the collection's.
     */
    public String getOutputName() {
        return getName();
    }

    /**
     * A writer for the target's text: the file, created or replaced.
     */
    public Writer openWriter(Charset charset) throws IOException {
        return Files.newBufferedWriter(getPath(), charset);
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // This is checked first, so a clipboard target is saved as clipboard whatever its
        // location.
        if (this instanceof ClipboardTarget) {
            map.put("type", "clipboard");
        } else if (isCollection()) {
            map.put("type", "collection");
            // This is stored as a UUID object, and fromMap casts it straight back to UUID.
            map.put("connectionId", getCollection().getConnectionId());
            map.put("database", getCollection().getDatabaseName());
            map.put("collection", getCollection().getName());
        } else {
            map.put("type", "file");
            map.put("path", getRawPath());
        }
        return map;
    }

    /**
     * A null map is a unit that has no target yet.
     */
    public static ExportTarget fromMap(Map map) {
        if (map == null) {
            return null;
        }
        // A missing type becomes "null" here and, like any unknown type, is read as a file target.
        switch (String.valueOf(map.get("type"))) {
            case "clipboard":
                return ClipboardTarget.create(null);
            case "collection":
                return new ExportTarget(new CollectionRef((UUID) map.get("connectionId"), (String) map.get("database"),
                        (String) map.get("collection")));
            default:
                FileTarget target = new FileTarget(null);
                target.setPath((String) map.get("path"));
                return target;
        }
    }

    @Override
    public boolean equals(Object o) {
        // The classes must match exactly, so a FileTarget never equals a plain ExportTarget with
        // the same location.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ExportTarget that = (ExportTarget) o;
        // The valid flag plays no part in equality or the hash.
        return Objects.equals(location, that.location) && Objects.equals(getRawPath(), that.getRawPath());
    }

    @Override
    public int hashCode() {
        return Objects.hash(location, getRawPath());
    }
}
