/*
 * Lets a table column's cells pick a ColumnType from a read-only combo. The combo lists
 * ColumnType.values() in declaration order, so a combo index and an enum ordinal are the same
 * number: getValue passes in the current type's ordinal, and setValue maps the chosen index back.
 * A real change updates the row and passes the model's whole types array to the tab. It then
 * redraws the row and samples the CSV column to warn about values that do not fit. Finally it
 * marks the tab unsaved and rebuilds its JSON preview.
 */
package t3.utils.export.collectionimport;

import java.io.IOException;
import java.util.Arrays;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.pmw.tinylog.Logger;

import t3.utils.export.ColumnType;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.tableview.ColumnEditorProvider;
import t3.utils.tableview.ColumnTableView;

/**
 * Edits a mapping row's type with a combo of the column types; the new type goes into the tab's
 * CSV options, and the user is warned of the sampled values that do not match it.
 */
class TypeChangeListener implements ColumnEditorProvider {

    final ArchiveImportTab tab;
    final ColumnTableView tableView;

    TypeChangeListener(ArchiveImportTab tab, ColumnTableView tableView) {
        this.tab = tab;
        this.tableView = tableView;
    }

    @Override
    public CellEditor createEditor(Object item, Table table) {
        return new ComboBoxCellEditor(table,
                Arrays.stream(ColumnType.values()).map(ColumnType::toString).toArray(String[]::new), SWT.READ_ONLY);
    }

    @Override
    public boolean canEdit(Object item) {
        return true;
    }

    @Override
    public Object getValue(Object item) {
        return ((MappingModel.Row) item).getType().ordinal();
    }

    @Override
    public void setValue(Object item, Object value) {
        final MappingModel.Row row = (MappingModel.Row) item;
        final int choice = (Integer) value;
        // ComboBoxCellEditor reports -1 when no item is chosen; that, or picking the current type
        // again, leaves everything unchanged.
        if (choice < 0 || ColumnType.values()[choice] == row.getType()) {
            return;
        }
        row.setType(ColumnType.values()[choice]);
        tab.setColumnTypes(row.getModel().types);
        tableView.refreshItem(row);
        try {
            final Pair counts = tab.countTypeMatches(tab.getCsvColumnIndex(row.index));
            // A null result skips the warning; the second count is the mismatches and the sum is
            // the sample size, so 7 and 3 read "3 of 10 sampled values".
            if (counts != null && (Integer) counts.getSecond() > 0) {
                MessageDialogs.showWarning(tab.getShell(), "Column type",
                        counts.getSecond() + " of " + ((Integer) counts.getFirst() + (Integer) counts.getSecond())
                                + " sampled values of \"" + row.getField() + "\" are not of type " + row.getType() + ".");
            }
        } catch (IOException e) {
            // A read failure is only logged: the new type stays applied and the tab is still
            // marked unsaved.
            Logger.error(e);
        }
        tab.markUnsaved();
        tab.updateJsonPreview();
    }
}
