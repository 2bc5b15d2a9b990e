/*
 * Supplies one table column's cell text: each item is cast to a MappingModel.Row and shown as its
 * getField value.
 */
package t3.utils.export.collectionimport;

import t3.utils.tableview.ColumnLabel;

/**
 * Shows a mapping row's CSV header name.
 */
class NameColumnListener implements ColumnLabel {

    final ArchiveImportTab tab;

    NameColumnListener(ArchiveImportTab tab) {
        this.tab = tab;
    }

    @Override
    public String getText(Object item) {
        return ((MappingModel.Row) item).getField();
    }
}
