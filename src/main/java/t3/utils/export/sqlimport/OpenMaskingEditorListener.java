package t3.utils.export.sqlimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Opens the field masking editor of the import's target. */
class OpenMaskingEditorListener extends SelectionAdapter {

    final SqlImportTab tab;

    OpenMaskingEditorListener(SqlImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // When no masked fields exist yet, the tab starts a sample run before the editor opens.
        tab.openMaskingEditor();
    }
}
