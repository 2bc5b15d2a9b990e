package t3.utils.sqlexport.mongomappings;

/**
 * Whether a migration drops its tables before creating them, and with what depends on them.
 */
public enum DropPolicy {
    /**
     * NO_DROP leaves existing tables in place; DROP_CASCADE adds CASCADE to the drop.
     */
    NO_DROP,
    DROP,
    DROP_CASCADE
}
