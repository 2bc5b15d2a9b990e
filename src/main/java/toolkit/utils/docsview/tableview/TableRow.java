package toolkit.utils.docsview.tableview;

import t3.utils.document.DocumentRecord;
import t3.utils.document.SyncStatus;

/**
 * A row of the documents grid: one document, with its side when two collections are compared.
 */
public final class TableRow {

    /** The document a row shows, with its comparison side (null outside a comparison). */
    public static final class Entry {

        private final DocumentRecord record;

        private final SyncStatus syncStatus;

        /**
         * Package-private: only classes of this package make entries. Rows outside a comparison
         * pass a null side.
         */
        Entry(DocumentRecord record, SyncStatus syncStatus) {
            this.record = record;
            this.syncStatus = syncStatus;
        }

        public DocumentRecord getRecord() {
            return record;
        }

        public SyncStatus getSyncStatus() {
            return syncStatus;
        }
    }

    private final Entry entry;

    /**
     * Outside a comparison, so the entry's sync status is null.
     */
    public TableRow(DocumentRecord record) {
        this.entry = new Entry(record, null);
    }

    public Entry getEntry() {
        return entry;
    }
}
