package t3.utils.connman;

/**
 * The read preference modes of MongoDB, as a connection string names them.
 */
public enum ReadPreference {
    PRIMARY("primary"), PRIMARY_PREFERRED("primaryPreferred"), SECONDARY("secondary"), SECONDARY_PREFERRED("secondaryPreferred"), NEAREST("nearest");

    private final String uriString;

    ReadPreference(String uriString) {
        this.uriString = uriString;
    }

    /**
     * The mode's name as a connection string takes it, such as "secondaryPreferred".
     */
    public String toUriString() {
        return uriString;
    }
}
