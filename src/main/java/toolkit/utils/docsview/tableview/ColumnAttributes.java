package toolkit.utils.docsview.tableview;

import t3.utils.ColumnKind;

/**
 * What kind of column of the documents grid a table column shows (attached to its column spec).
 */
public interface ColumnAttributes {

    /**
     * The kind of column, as flags.
     */
    ColumnKind getFlags();
}
