package t3.utils;

/**
 * What a column of the documents grid shows.
 */
public interface ColumnKind {

    /**
     * Each flag is answered separately; nothing here makes them exclusive.
     */
    boolean isIdColumn();

    boolean isArrayIndex();

    boolean isDataColumn();

    boolean isArrayValueColumn();
}
