package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IndexFlagToggleListener extends SelectionAdapter {

    final ArchiveImportTab panel;

    IndexFlagToggleListener(ArchiveImportTab panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The array detection option (names with an index, arr.0) is copied from the checkbox
        // before the tab is marked unsaved.
        panel.csvOptions.doNotDetectArrays = panel.detectArraysCheckbox.getSelection();
        panel.updateJsonPreview();
        panel.markUnsaved();
    }
    
}
