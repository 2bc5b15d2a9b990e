package t3.utils;

/**
 * A kind of script document, with the file types it is opened from and saved to.
 */
public final class ItemType {

    private final String name;

    private final KeyPart[] fileTypes;

    public ItemType(String name, KeyPart... fileTypes) {
        this.name = name;
        this.fileTypes = fileTypes;
    }

    public String getName() {
        return name;
    }

    public KeyPart[] getFileTypes() {
        return fileTypes.clone();
    }
}
