/*
 * Lets a table column's cells be edited as free text. The editor starts from the row's getColumn
 * value. A changed value is written to the row and passed to the tab for the CSV column of
 * row.index. The row is then redrawn, the tab is marked unsaved and its JSON preview is rebuilt.
 */
package t3.utils.export.collectionimport;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Table;

import t3.utils.tableview.ColumnEditorProvider;
import t3.utils.tableview.ColumnTableView;

/**
 * Edits the field name a mapping row's column is imported under; the name goes into the tab's
 * CSV options.
 */
class OverwriteNameListener implements ColumnEditorProvider {

    final ArchiveImportTab tab;
    final ColumnTableView tableView;

    OverwriteNameListener(ArchiveImportTab tab, ColumnTableView tableView) {
        this.tab = tab;
        this.tableView = tableView;
    }

    @Override
    public CellEditor createEditor(Object item, Table table) {
        return new TextCellEditor(table);
    }

    @Override
    public boolean canEdit(Object item) {
        return true;
    }

    @Override
    public Object getValue(Object item) {
        return ((MappingModel.Row) item).getColumn();
    }

    @Override
    public void setValue(Object item, Object value) {
        final MappingModel.Row row = (MappingModel.Row) item;
        // Re-entering the same name returns early, so the tab is neither marked unsaved nor its
        // preview rebuilt.
        if (value.equals(row.getColumn())) {
            return;
        }
        row.setColumn((String) value);
        // row.index is the row's place in the mapping; getCsvColumnIndex gives the column index
        // the tab stores names under.
        tab.setColumnName(tab.getCsvColumnIndex(row.index), (String) value);
        tableView.refreshItem(row);
        tab.markUnsaved();
        tab.updateJsonPreview();
    }
}
