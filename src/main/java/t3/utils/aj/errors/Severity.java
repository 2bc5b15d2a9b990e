package t3.utils.aj.errors;

/**
 * Represents severity of an error
 */
public enum Severity {

    /**
     * Warnings are discarded by ErrorList and never reach queries.
     */
    WARNING,
    ERROR

}
