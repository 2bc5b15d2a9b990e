package t3.utils.export.sqlimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/** Turns the creation of embedded documents from dotted field names on or off. */
class EmbeddedDocumentsListener extends SelectionAdapter {

    final SqlImportTab tab;
    private final Button button;

    EmbeddedDocumentsListener(SqlImportTab tab, Button button) {
        this.tab = tab;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The option is stored before refreshMappings so that the preview it restarts already uses
        // the new setting.
        tab.importUnit.getSqlOptions().setEmbeddedDocumentsEnabled(button.getSelection());
        tab.refreshMappings();
        tab.markDirty();
    }
}
