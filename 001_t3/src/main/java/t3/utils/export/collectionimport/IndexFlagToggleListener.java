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
        // The index flag is copied from the checkbox and applied before the panel is marked dirty.
        panel.importOptions.indexFlag = panel.indexFlagCheckbox.getSelection();
        panel.applyOptions();
        panel.markDirty();
    }
    
}
