package t3.utils;

/**
 * One file type of a file dialog: a name and its extension patterns ("*.js").
 */
public final class KeyPart {

    private final String name;

    private final String[] extensions;

    /**
     * A copy is returned on each call, so changing the returned array leaves this file type
     * unchanged.
     */
    public KeyPart(String name, String... extensions) {
        this.name = name;
        this.extensions = extensions;
    }

    public String getName() {
        return name;
    }

    public String[] getExtensions() {
        return extensions.clone();
    }
}
