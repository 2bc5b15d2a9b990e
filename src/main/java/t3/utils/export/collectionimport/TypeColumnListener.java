package t3.utils.export.collectionimport;

import t3.utils.tableview.ColumnLabel;

/**
 * Shows the type a mapping row's column is imported as.
 */
class TypeColumnListener implements ColumnLabel {

    final ArchiveImportTab tab;

    TypeColumnListener(ArchiveImportTab tab) {
        this.tab = tab;
    }

    @Override
    public String getText(Object item) {
        // String.valueOf shows "null" instead of throwing for a row without a type.
        return String.valueOf(((MappingModel.Row) item).getType());
    }
}
