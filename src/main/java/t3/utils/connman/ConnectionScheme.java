package t3.utils.connman;

/**
 * The scheme of a connection string: "mongodb" or, for a DNS seed list, "mongodb+srv".
 */
public enum ConnectionScheme {
    /**
     * SRV is used only by DNS_SEEDLIST entries; see ConnectionEntry.getScheme.
     */
    STANDARD, SRV
}
