package t3.utils.tools;

/**
 * A value looked up by name, and the name it was found under.
 */
public final class ResolvedValue {

    private final String name;
    private final String value;

    /**
     * Neither argument is checked, so either may be null.
     */
    public ResolvedValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
