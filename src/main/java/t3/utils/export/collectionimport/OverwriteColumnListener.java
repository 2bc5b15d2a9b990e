package t3.utils.export.collectionimport;

import t3.utils.tableview.ColumnLabel;

/**
 * Shows the field name a mapping row's column is imported under.
 */
class OverwriteColumnListener implements ColumnLabel {

    final ArchiveImportTab tab;

    OverwriteColumnListener(ArchiveImportTab tab) {
        this.tab = tab;
    }

    @Override
    public String getText(Object item) {
        // Shows the row's current import name, including edits made through OverwriteNameListener.
        return ((MappingModel.Row) item).getColumn();
    }
}
