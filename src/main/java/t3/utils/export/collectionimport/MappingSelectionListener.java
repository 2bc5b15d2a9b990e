package t3.utils.export.collectionimport;

import org.eclipse.jface.viewers.IStructuredSelection;

import t3.utils.tableview.ColumnTableView;
import t3.utils.tableview.TableEventListener;

/**
 * Enter (or a left/right arrow) in the CSV tab's mapping table edits the selected row's type.
 */
class MappingSelectionListener implements TableEventListener {

    final ArchiveImportTab tab;
    final ColumnTableView tableView;

    MappingSelectionListener(ArchiveImportTab tab, ColumnTableView tableView) {
        this.tab = tab;
        this.tableView = tableView;
    }

    @Override
    public void onEnter() {
        // An empty selection is ignored. With several rows selected, only the first one is edited.
        final IStructuredSelection selection = tableView.getViewer().getStructuredSelection();
        if (!selection.isEmpty()) {
            // Column 1 of the table is the one opened for editing.
            tableView.getViewer().editElement(selection.getFirstElement(), 1);
        }
    }
}
