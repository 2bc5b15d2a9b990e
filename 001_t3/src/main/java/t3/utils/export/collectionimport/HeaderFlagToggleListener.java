package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HeaderFlagToggleListener extends SelectionAdapter {

    final ArchiveImportTab panel;

    HeaderFlagToggleListener(ArchiveImportTab panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The header flag is copied from the checkbox and applied before the panel is marked
        // dirty.
        panel.importOptions.headerFlag = panel.headerFlagCheckbox.getSelection();
        panel.applyOptions();
        panel.markDirty();
    }

}
