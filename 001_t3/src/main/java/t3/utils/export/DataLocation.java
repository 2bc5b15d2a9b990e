package t3.utils.export;

/**
 * A place documents are written to or read from: a file, or a collection.
 */
public interface DataLocation {
}
