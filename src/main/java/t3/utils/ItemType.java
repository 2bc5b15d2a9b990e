package t3.utils;

/**
 * A kind of script document, with the file types it is opened from and saved to.
 */
public final class ItemType {

    /** Query files, opened into the query fields of a search. */
    public static final ItemType QUERY = new ItemType("Query", new KeyPart("JSON", "*.json"), new KeyPart("All files", "*.*"));

    private final String name;

    private final KeyPart[] fileTypes;

    public ItemType(String name, KeyPart... fileTypes) {
        this.name = name;
        // The array is kept as passed, so a caller that later changes it changes this type.
        this.fileTypes = fileTypes;
    }

    public String getName() {
        return name;
    }

    public KeyPart[] getFileTypes() {
        // A copy of the array, so callers cannot reorder it; the KeyPart objects themselves are
        // shared.
        return fileTypes.clone();
    }
}
