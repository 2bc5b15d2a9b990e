package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FlagToggleListener extends SelectionAdapter {

    final ArchiveImportTab panel;

    FlagToggleListener(ArchiveImportTab panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The unescape option is copied from the checkbox before the tab is marked unsaved.
        panel.csvOptions.unescapeControlChars = panel.escapeCheckbox.getSelection();
        panel.updateJsonPreview();
        panel.markUnsaved();
    }

}
